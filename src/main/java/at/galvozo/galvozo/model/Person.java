/*
 * Holds a person's personal data. birthday is stored in the pattern yyyy-MM-dd'T'HH:mm:ss, and its
 * getter and setter convert it to and from dd.MM.yyyy. getFieldMap and getName supply display
 * values, using "-" where some fields are missing.
 */
package at.galvozo.galvozo.model;

import at.galvozo.galvozo.util.DateUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Person implements Serializable {

    public static final String MALE = "m";
    public static final String FEMALE = "w";
    public int pid;
    public String patient_id;
    public String internal_id;
    public String firstname;
    public String lastname;
    public float weight;
    public float height;
    public String gender;
    public String email;
    public String birthday;
    public String phonenumber;
    public String uniquePersonId;

    public Person() {

    }

    /**
     * Height and weight arrive as ints and are widened to the float fields; pid, patient_id and
     * uniquePersonId stay unset.
     */
    public Person(String birthday, String email, String firstname, String lastname, String gender, int height, int weight, String internal_id, String phonenumber) {
        this.birthday = birthday;
        this.email = email;
        this.firstname = firstname;
        this.gender = gender;
        this.height = height;
        this.internal_id = internal_id;
        this.lastname = lastname;
        this.weight = weight;
        this.phonenumber = phonenumber;
    }

    public String getBirthday() {
        return DateUtil.convertDate(birthday, "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy");
    }

    /**
     * Expects dd.MM.yyyy input and stores it converted back to the ISO pattern that getBirthday
     * reads.
     */
    public void setBirthday(String birthday) {
        this.birthday = DateUtil.convertDate(birthday, "dd.MM.yyyy", "yyyy-MM-dd'T'HH:mm:ss");
    }

    public String getGender() {
        return gender == null ? "" : gender;
    }

    /**
     * Falls back to "-" when internal_id is null or empty.
     */
    public String getName() {
        return internal_id != null && internal_id.length() > 0 ? internal_id : "-";
    }

    /**
     * returns hashmap with names and values of the personal data
     *
     * @return hashmap<name, value>
     */
    public Map<String, String> getFieldMap() {
        // Email and phone number fall back to "-" when null or empty. Birthday, internal_id and
        // gender go in as they are, so they may be null, and birthday keeps its stored ISO form
        // rather than the getBirthday form. Numbers use float formatting, so a height of 180 gives
        // 180.0.
        Map<String, String> fieldmap = new HashMap<>();
        fieldmap.put("email", !(email == null || email.isEmpty()) ? email : "-");
        fieldmap.put("birthday", birthday);
        fieldmap.put("weight", String.valueOf(weight));
        fieldmap.put("height", String.valueOf(height));
        fieldmap.put("phonenumber", !(phonenumber == null || phonenumber.isEmpty()) ? phonenumber : "-");
        fieldmap.put("internal_id", internal_id);
        fieldmap.put("gender", gender);
        return fieldmap;
    }

    @Override
    public String toString() {
        return "Person{" +
                "pid=" + pid +
                ", patient_id='" + patient_id + '\'' +
                ", internal_id='" + internal_id + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", weight=" + weight +
                ", height=" + height +
                ", gender='" + gender + '\'' +
                ", email='" + email + '\'' +
                ", birthday='" + birthday + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                '}';
    }
}
