package at.galvozo.galvozo.model;

import android.content.res.Resources;

/**
 * Model of a protocoll activity
 * Including an id and a name
 */

public class ProtocolActivity {

    public String name;
    public int key;

    /**
     * name is a string resource id, resolved once at construction.
     */
    public ProtocolActivity(int key, int name, Resources res) {
        this.key = key;
        this.name = res.getString(name);
    }

    public ProtocolActivity(int key, String name){
        this.key = key;
        this.name = name;
    }
}
