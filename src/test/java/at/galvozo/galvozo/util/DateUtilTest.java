package at.galvozo.galvozo.util;

import org.junit.Test;

import at.galvozo.galvozo.api.models.request.Questionnaire_answer;
import at.galvozo.galvozo.model.Person;

import static org.junit.Assert.assertEquals;

/**
 * Date conversions between the server's "yyyy-MM-dd'T'HH:mm:ss" and the screens' "dd.MM.yyyy".
 */
public class DateUtilTest {

    @Test
    public void birthdayIsShownAndSentInItsFormat() {
        Person person = new Person();
        assertEquals("", person.getBirthday());

        person.birthday = "1980-03-05T00:00:00";
        assertEquals("05.03.1980", person.getBirthday());

        person.setBirthday("06.04.1981");
        assertEquals("1981-04-06T00:00:00", person.birthday);
    }

    @Test
    public void uploadCarriesTheFinishDateAsDateAndTime() {
        Questionnaire_answer answer = new Questionnaire_answer();
        answer.setFinishDate(124, "2015-06-02T08:05:13");

        assertEquals("datum_bbs{02.06.2015|uhrzeit_bbs{08:05|", answer.answers.get(1));
    }
}
