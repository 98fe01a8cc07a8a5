/*
 * Request body for uploading one examination: its times, light values and answer entries are
 * turned into JSON by Gson, then either wrapped as a UTF-8 retrofit body with a JSON MIME type or
 * URL-encoded into a single string.
 */
package at.galvozo.galvozo.api.models.request;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

import timber.log.Timber;

public class ExaminationUpload {
    public String finish_time;
    public String start_time;
    public String light_on;
    public String light_off;
    public boolean useForExport = true;
    public List<Questionnaire_answer> questionnaire_answers = new ArrayList<>();

    public TypedInput getTypedInput() {
        return new TypedByteArray("application/json", getJSON().getBytes(Charset.forName("UTF-8")));
    }

    public String getJSON(){
        return new Gson().toJson(this);
    }

    public String getJSONEncloded(){
        String json = getJSON();
        Timber.i(json);
        String val = "";
        try {
            // URLEncoder form-encodes the JSON, so spaces become '+' and braces, quotes and '|'
            // become %XX escapes; if the charset is refused, the empty initial value is returned.
            val = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return val;
    }
}
