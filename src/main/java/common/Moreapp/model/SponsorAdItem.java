/*
 * Plain holder of eight String fields, each with a getter and a setter and no checks, so every
 * field, ids and clicks included, keeps text exactly as given.
 */
package common.Moreapp.model;

/**
 * One sponsor ad, as the server sends it and as sponsorads_table stores it. Fields start as empty
 * strings, not null.
 */
public class SponsorAdItem {
    /**
     * The empty defaults let callers read a field before it is set without null checks; a setter
     * given null still stores null.
     */
    private String id = "";
    private String title = "";
    private String iconurl = "";
    private String targeturl = "";
    private String category = "";
    /**
     * Clicks is text, not a number, so a caller that wants a count must parse it.
     */
    private String clicks = "";
    private String packagename = "";
    private String redirectLink = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getTargeturl() {
        return targeturl;
    }

    public void setTargeturl(String targeturl) {
        this.targeturl = targeturl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getClicks() {
        return clicks;
    }

    public void setClicks(String clicks) {
        this.clicks = clicks;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getRedirectLink() {
        return redirectLink;
    }

    public void setRedirectLink(String redirectLink) {
        this.redirectLink = redirectLink;
    }
}
