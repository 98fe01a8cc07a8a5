/*
 * Lists every questionnaire of the current examination as a row in the fragment's root
 * LinearLayout. The ExamManager created in onCreate supplies the examination, and onCreateView
 * fills the root from it. Each row shows a running number, the name, a green filled or red open
 * status, and either the finish time or the planned start time. Open questionnaires get a start
 * button that opens QuestionnaireActivity with the questionnaire's index in the list.
 */
package at.galvozo.galvozo.ui.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.ExamManager;

import butterknife.ButterKnife;

public class QuestionOverviewFragment extends Fragment {

    ExamManager examManager;

    LinearLayout ll_qu_layout;

    /**
     * No arguments are passed; everything shown comes from the ExamManager built in onCreate.
     */
    public static QuestionOverviewFragment getInstance() {
        return new QuestionOverviewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so a later view re-creation lists the examination as
        // this manager holds it.
        examManager = new ExamManager(getActivity().getBaseContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_questionnaire_overview, container, false);
        ButterKnife.inject(this, v);
        // The inflated root is itself the row container, so rows go straight into it.
        ll_qu_layout = (LinearLayout) v;

        setUpViews();


        return v;
    }

    private void setUpViews() {
        createAndInlcudeQuestionnaires();
    }

    private void createAndInlcudeQuestionnaires() {
        // Old rows are removed first so they are not doubled when the view is built again; with no
        // examination or an empty settings list the container stays empty.
        ll_qu_layout.removeAllViews();
        if(examManager.examination == null || examManager.examination.questionnaire_settings == null || examManager.examination.questionnaire_settings.size() <= 0){
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // i numbers the rows from 1 for display, while the index passed to the activity is i - 1:
        // the third row shows number 3 and starts questionnaire 2.
        int i = 1;
        for (final Questionnaire questionnaire :examManager.examination.questionnaire_settings) {
            final  RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.inc_questionnaire_overview, null);
            final TextView tv_name = (TextView) view.findViewById(R.id.quest_overview_tv_questionaire_name);
            tv_name.setText(questionnaire.getName(getActivity().getBaseContext()));
            final TextView tv_status = (TextView) view.findViewById(R.id.quest_overview_tv_status);
            final TextView tv_time = (TextView) view.findViewById(R.id.quest_overview_tv_time);
            final TextView tv_number = (TextView) view.findViewById(R.id.quest_overview_tv_questionaire_number);
            final Button btn_start = (Button) view.findViewById(R.id.quest_overview_btn_start);

            if(questionnaire.done){
                btn_start.setVisibility(View.GONE);
                // The stored finish timestamp, in the pattern QuestionnaireActivity writes, is
                // reformatted as day.month.year hour:minute.
                String date =  DateUtil.convertDate(questionnaire.finishdate,"yyyy-MM-dd'T'HH:mm:ss","dd.MM.yyyy HH:mm");
                tv_time.setText(String.format(getActivity().getString(R.string.fill_time), date));
            } else {
                String date =  DateUtil.getDateString(questionnaire.getStarttimeTs(), "dd.MM.yyyy HH:mm");
                tv_time.setText(String.format(getActivity().getString(R.string.planned_time), date));

                // Copied into an effectively final local so each listener keeps its own row's
                // index rather than the changing counter.
                final int finalI = i-1;
                btn_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), QuestionnaireActivity.class);
                        // The extra is the position in questionnaire_settings, which
                        // QuestionnaireActivity reads as q_pos.
                        intent.putExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE, finalI);
                        startActivity(intent);
                    }
                });
                if(questionnaire.getStarttimeTs() < System.currentTimeMillis()){
                }

            }



            tv_number.setText(String.format(getActivity().getString(R.string.questionnaire_number), i));

            if(questionnaire.done){
                tv_status.setText(getString(R.string.filled));
                tv_status.setTextColor(getResources().getColor(R.color.green));
            } else {
                tv_status.setText(getString(R.string.open).toLowerCase());
                tv_status.setTextColor(getResources().getColor(R.color.red));
            }

            ll_qu_layout.addView(view);
            i++;
        }
    }

}
