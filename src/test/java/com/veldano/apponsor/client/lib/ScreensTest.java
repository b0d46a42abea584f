/*
 * Opens the library's activities in Robolectric and checks what they show and report. The register
 * screen is reached through manager.approve with a sponsor found from the service, and its answer
 * reaches the test listener as an approve event. The other screens are built directly from intents
 * to check their defaults. Phone.open picks activities out of those the app started, and
 * Phone.close runs their teardown so results sent on destroy arrive.
 */
package com.veldano.apponsor.client.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veldano.apponsor.client.lib.messages.ApproveResponse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Phone;

public class ScreensTest extends StandInTestBase {

	/**
	 * Casts to TextView, so an id of another kind of view fails with ClassCastException.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ActivityController<RegisterActivity> registerScreen(ApponsorManager manager) throws Exception {
		// approve starts RegisterActivity; Phone.open then waits up to 20 s for it and gives null
		// if it never comes.
		manager.approve(findSponsor(manager));
		return Phone.open(app, RegisterActivity.class);
	}

	@Test
	public void registerScreenReportsSubmitAsApprovedAndCancelAsNot() throws Exception {
		ApponsorManager manager = init();
		ActivityController<RegisterActivity> screen = registerScreen(manager);
		// Recreating checks that the texts survive a configuration change; the period reads one
		// year for the sponsor's ONE_YEAR period.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		RegisterActivity register = screen.get();
		assertTrue(text(register, R.id.apponsor_register_activity_txtv_registrion_period).contains("one year"));
		assertTrue(text(register, R.id.textSponsorText).contains("Star Map"));
		assertFalse(register.submitButton.isEnabled());
		register.approveCheckBox.setChecked(true);
		assertTrue(register.submitButton.isEnabled());
		register.submitButton.performClick();
		assertTrue(register.isFinishing());
		// Closing runs the finished screen's pause, stop and destroy before the event is awaited.
		Phone.close(screen);
		ResponseEvent e = awaitEvent();
		assertEquals(ResponseEvent.METHOD_APPROVE, e.getMethod());
		assertTrue(((ApproveResponse) e.getResponse()).isApproved());

		screen = registerScreen(manager);
		// Checking the box and then cancelling still reports not approved: only submit counts.
		screen.get().approveCheckBox.setChecked(true);
		screen.get().findViewById(R.id.btnCancel).performClick();
		Phone.close(screen);
		assertFalse(((ApproveResponse) awaitEvent().getResponse()).isApproved());
	}

	@Test
	public void registerScreenShowsTheDataSetAndThePrivacyPolicy() throws Exception {
		RegisterActivity register = registerScreen(init()).get();
		register.findViewById(R.id.btnShowDataSet).performClick();
		// The data set is shown as the list of the newest alert dialog, each row with a name
		// column and a value column.
		ListAdapter rows = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		Map<String, String> shown = new HashMap<String, String>();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			shown.put(((TextView) row.findViewById(R.id.apoProfAttrListRowColumnName)).getText().toString(),
					((TextView) row.findViewById(R.id.apoProfAttrListRowColumnValue)).getText().toString());
		}
		assertEquals(Phone.EMAIL, shown.get("Email"));
		// Comes from the SIM operator name that Phone.setUp gave the device.
		assertEquals("Example SIM", shown.get("SIM operator"));
		assertTrue(shown.containsKey("Sponsor text"));

		shadowOf(register).clickMenuItem(R.id.menu_privacy_policys);
		// The menu item starts PrivacyPolicyActivity, which open takes from the activities the app
		// started.
		PrivacyPolicyActivity policy = Phone.open(app, PrivacyPolicyActivity.class).get();
		assertTrue(text(policy, R.id.textPrivacyPolicy).contains("Example Sponsor privacy policy"));
		policy.findViewById(R.id.btnPrivacyPolicyOk).performClick();
		assertTrue(policy.isFinishing());
	}

	@Test
	public void screensStartedWithoutTheirTextsShowTheDefaults() throws Exception {
		// Only the logo extra, an empty array, is given, so the sponsor text, period and policy
		// all fall back to their string resources.
		Intent intent = new Intent(app, RegisterActivity.class).putExtra(ClientConstants.SPONSOR_LOGO, new byte[0]);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.apponsor_default_sponsortext), text(register, R.id.textSponsorText));
		assertTrue(text(register, R.id.apponsor_register_activity_txtv_registrion_period).contains(app.getString(R.string.apponsor_registration_period_default)));
		shadowOf(register).clickMenuItem(R.id.menu_privacy_policys);
		PrivacyPolicyActivity policy = Phone.open(app, PrivacyPolicyActivity.class).get();
		assertEquals(app.getString(R.string.apponsor_default_privacy_policy_text), text(policy, R.id.textPrivacyPolicy));
	}

	@Test
	public void unsupportedCountryScreenHidesEmptyAlternatives() {
		Intent intent = new Intent(app, UnsupportedCountryActivity.class)
				.putExtra(ClientConstants.CONTEXT_APP_NAME, "Star Map").putExtra(ClientConstants.CONTEXT_COUNTRY, "fr");
		UnsupportedCountryActivity screen = Robolectric.buildActivity(UnsupportedCountryActivity.class, intent).setup().get();
		assertTrue(text(screen, R.id.unsupportedCountryTxtViewNotSupportedTxt).contains("fr"));
		// Without an email extra the alternatives line is hidden; adding one to the same intent
		// and rebuilding shows it.
		assertEquals(View.GONE, screen.findViewById(R.id.unsupportedCountryTxtViewPublisherAlternativesTxt).getVisibility());
		intent.putExtra("com.veldano.apponsor.client.context.app.email", "stars@starmap.example");
		screen = Robolectric.buildActivity(UnsupportedCountryActivity.class, intent).setup().get();
		assertTrue(text(screen, R.id.unsupportedCountryTxtViewPublisherAlternativesTxt).contains("stars@starmap.example"));
		screen.findViewById(R.id.unsupportedCountryBtnClose).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void waitScreenClosesWhenTheManagerClosesProgress() {
		ApponsorManager manager = init();
		WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
		wait.findViewById(R.id.apponsor_wait_imgv_logo).performClick();
		// Tapping the logo starts a VIEW intent, which shadowOf(app) records rather than opens.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// runOnUiThread runs at once when called on the main thread, so the closer has done its
		// work before the asserts.
		activity.runOnUiThread(new ProgressListenerCloser(manager));
		assertTrue(wait.isFinishing());
		assertTrue(manager.progressListeners.isEmpty());
	}
}
