/*
 * Response model for user details, with role constants to compare against role and a helper for
 * the first exam id.
 */
package at.galvozo.galvozo.api.models.response;

public class Userinfo {

    public static final String ROLE_EXPERT = "expert";
    public static final String ROLE_PERSON = "person";

    public String lastname;
    public String firstname;
    public String role;
    public int groupId;
    public int[] exam_id;

    @Override
    public String toString() {
        return "Userinfo{" +
                "lastname='" + lastname + '\'' +
                ", firstname='" + firstname + '\'' +
                ", role='" + role + '\'' +
                ", groupId=" + groupId +
                '}';
    }

    public String getExamID(){
        // Example: {42, 7} gives "42". A null or empty array gives "".
        return exam_id != null && exam_id.length > 0 ? String.valueOf(exam_id[0]) : "";
    }
}
