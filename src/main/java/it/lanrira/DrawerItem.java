/*
 * Describes one row of a navigation drawer. A row is one of three kinds: a profile header (name,
 * email, profile), an icon entry (text and image resource id), or a separator that carries only
 * text. Only the separator constructor sets isSeparator.
 */
package it.lanrira;

public class DrawerItem {

    public String text;
    public boolean isSeparator;
    public int profile;
    public int imgResID;
    public String name;
    public String email;

    public DrawerItem(String name, String email, int profile) {
        super();
        this.name = name;
        this.email = email;
        this.profile = profile;
        this.isSeparator = false;
    }

    public DrawerItem(String title, int imgResID) {
        super();
        this.text = title;
        this.imgResID = imgResID;
        this.isSeparator = false;
    }

    public DrawerItem(String text) {
        super();
        this.text = text;
        this.isSeparator = true;
    }

}
