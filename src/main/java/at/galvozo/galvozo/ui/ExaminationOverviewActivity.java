/*
 * Hosts the examination steps in a view pager that the user cannot swipe. Pages change only
 * through nextPage, startExamination and onStart. onCreate binds the views, opens the upload
 * screen when the exam is ready for upload, sets the device name and cancels notifications and
 * scheduled questionnaire updates. onStart jumps to page 3 when the examination has no CC.
 */
package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.ExamOverviewViewPagerAdapter;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.NotificationHandler;
import at.galvozo.galvozo.util.NotificationUpdateHelper;
import at.galvozo.galvozo.util.btpackage.RecordInfoPackage;
import at.galvozo.galvozo.util.questionnaire.QuestionnaireNotificationHelper;
import at.galvozo.galvozo.util.questionnaire.QuestionnaireStartHelper;
import at.galvozo.galvozo.view.ControlledViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class ExaminationOverviewActivity extends BluetoothActivity implements ConnectCCFragment.OnNextPageListener {
	ExamManager examManager;
	ExamOverviewViewPagerAdapter examOverviewViewPagerAdapter;
	RecordInfoPackage selectedRecord;
	@InjectView(R.id.exam_overview_toolbar)
	Toolbar toolbar;
	@InjectView(R.id.exam_overview_viewpager)
	ControlledViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examination_overview);
		ButterKnife.inject(this);
		enableTint((ViewGroup) toolbar.getParent());


		examManager = new ExamManager(getBaseContext());
		// if the examination has to be uploaded, the upload activity is started and this one is closed
		if (examManager.isReadyForUpload()) {
			startActivity(new Intent(this, UploadActivtiy.class));
			// finish does not return, so the rest of onCreate still runs after the upload screen
			// is started.
			finish();
		}

		setDevicename(examManager.devicename);

		setUpViews();
		new NotificationHandler(this).stopNotificaiton();
		QuestionnaireNotificationHelper questionnaireNotificationHelper = new QuestionnaireNotificationHelper(this);
		questionnaireNotificationHelper.closeNotification();
		NotificationUpdateHelper.stopNotificationUpdate(this);
		QuestionnaireStartHelper.stopQuestionnaireUpdate(this);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a CC-less examination is moved back to page 3 each time the
		// activity becomes visible.
		if (examManager != null && examManager.examination != null && !examManager.examination.hasCC()) {
			pager.setCurrentItem(3);
		}
	}

	private void setUpViews() {
		setSupportActionBar(toolbar);
		examOverviewViewPagerAdapter = new ExamOverviewViewPagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(examOverviewViewPagerAdapter);
		// Keeps up to four pages on each side of the current one alive while the user moves
		// through the steps.
		pager.setOffscreenPageLimit(4);
		// Paging is disabled, so the user cannot swipe between steps and the code alone moves the
		// pager.
		pager.setPagingEnabled(false);

	}

	@Override
	public void nextPage() {
		// Advances one page with smooth scrolling when the current index is below the adapter's
		// page count.
		if (pager.getCurrentItem() < pager.getAdapter().getCount()) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		}
	}

	public void startExamination(View v) {
		// Jumps straight to page 4 with smooth scrolling; the View argument is not used.
		pager.setCurrentItem(4, true);
	}

}
