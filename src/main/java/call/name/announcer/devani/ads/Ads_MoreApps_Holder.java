/*
 * Looks up the views of one grid cell once, when the holder is created, so onBindViewHolder can
 * set the icon, name and background without searching the layout.
 */
package call.name.announcer.devani.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.name.announcer.devani.R;

public class Ads_MoreApps_Holder extends RecyclerView.ViewHolder {
    public ImageView appicon;
    public TextView appname;
    public LinearLayout rel_cardList;
    public RelativeLayout llmain_ad;

    public Ads_MoreApps_Holder(View itemView) {
        super(itemView);

        appicon = itemView.findViewById(R.id.appicon);
        appname = itemView.findViewById(R.id.appname);
        rel_cardList = itemView.findViewById(R.id.rel_cardList);
        llmain_ad = itemView.findViewById(R.id.llmain_ad);
        // A TextView scrolls a marquee only while selected, so this lets a marquee set in the
        // layout run for long names.
        appname.setSelected(true);
    }
}
