/*
 * Holds an expert's contact details and exposes the address and contact fields as a name-to-value
 * map.
 */
package at.galvozo.galvozo.model;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class Expert {
    public String city;
    public String zipcode;
    public String country;
    public String email;
    public String phonenumber;
    public String street;
    public String firstname;
    public String lastname;

    /**
     * Null fields become "-", and firstname and lastname are left out of the map. Every entry is
     * logged at info level through Timber before the map is returned.
     */
    public Map<String, String> getFieldMap(){
        Map<String, String> fieldmap = new HashMap<>();
        fieldmap.put("city", city == null ? "-" : city);
        fieldmap.put("zipcode", zipcode == null ? "-" : zipcode);
        fieldmap.put("country", country == null ? "-" : country);
        fieldmap.put("email", email == null ? "-" : email);
        fieldmap.put("phonenumber", phonenumber == null ? "-" : phonenumber);
        fieldmap.put("street", street == null ? "-" : street);
        for (Map.Entry e : fieldmap.entrySet()){
            Timber.i("%s = %s", e.getKey(), e.getValue());
        }
        return fieldmap;
    }
}
