/*
 * Shows language names from one array resource and keeps the codes from a parallel array, so the
 * two arrays must list the same languages in the same order. A row's position indexes both arrays,
 * and picking a row saves its code and closes the screen.
 */
package call.name.announcer.devani;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * Lists the speech languages with the one in use marked. The chosen language's code is saved under
 * key1 in SpeakCallerName, where the call, SMS and WhatsApp announcements read it.
 */
public class SelectLanguage extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private SharedPreferences sharedPreferences;
    private String[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        sharedPreferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        codes = getResources().getStringArray(R.array.language_codes);

        ListView language_list = findViewById(R.id.language_list);
        language_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.language_names)));
        // The saved code, default eng, is looked up in codes, and its position is marked as the
        // checked row in the names list.
        language_list.setItemChecked(Arrays.asList(codes).indexOf(sharedPreferences.getString("key1", "eng")), true);
        language_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps to codes[position] because the adapter holds the names array in the
        // same order.
        sharedPreferences.edit().putString("key1", codes[position]).apply();
        finish();
    }
}
