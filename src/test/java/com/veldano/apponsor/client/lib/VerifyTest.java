/*
 * Walks manager.verify through its screens and dialogs, with the service set per test.
 * verifyAndApprove follows the flow as a user would: a waiting screen while the sponsor is
 * searched, then the register screen where approval is ticked and submitted, then a waiting screen
 * for the registration, each taken in start order by Phone.open. The tests then check which
 * dialogs appear, whether the app's activity is finished when closeApp is set, and that the app's
 * listener hears only the flow's end.
 */
package com.veldano.apponsor.client.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.veldano.apponsor.client.lib.exceptions.RegistrationFailedException;
import com.veldano.apponsor.client.lib.messages.PaymentState;
import com.veldano.apponsor.client.lib.messages.RegistrationResponse;
import com.veldano.apponsor.client.lib.messages.RegistrationResult;
import com.veldano.apponsor.client.lib.messages.RegistrationStatus;
import com.veldano.apponsor.client.lib.messages.StateResponse;
import com.veldano.apponsor.client.lib.util.AttributeUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Phone;

public class VerifyTest extends StandInTestBase {

	/** verify() up to the register screen, where the user approves. */
	private ApponsorManager verifyAndApprove(boolean closeApp) throws Exception {
		ApponsorManager manager = init();
		manager.verify(closeApp);
		WaitActivity wait = Phone.open(app, WaitActivity.class).get();
		assertEquals(activity.getString(R.string.apponsor_dialog_progress_verify_find_sponsor_message),
				((TextView) wait.findViewById(R.id.apponsor_wait_txtv_msg_text)).getText().toString());
		ActivityController<RegisterActivity> register = Phone.open(app, RegisterActivity.class);
		assertTrue(((TextView) register.get().findViewById(R.id.textSponsorText)).getText().toString().contains("Star Map"));
		register.get().approveCheckBox.setChecked(true);
		register.get().submitButton.performClick();
		Phone.close(register);
		assertEquals(activity.getString(R.string.apponsor_dialog_progress_verify_register_message),
				((TextView) Phone.open(app, WaitActivity.class).get().findViewById(R.id.apponsor_wait_txtv_msg_text)).getText().toString());
		return manager;
	}

	private static void closeDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidRegistrationShowsTheErrorAndTellsTheAppOnlyTheEnd() throws Exception {
		ApponsorManager manager = verifyAndApprove(false);
		ResponseEvent e = awaitEvent();
		assertEquals(ResponseEvent.METHOD_REGISTER, e.getMethod());
		assertTrue(e.getException() instanceof RegistrationFailedException);
		// Only the end result reaches the app; the find and approve steps in between give it no
		// event.
		assertEquals(1, events.size());
		assertTrue(manager.listeners.contains(listener));
		// After the flow, the manager itself is no longer among the listeners.
		assertFalse(manager.listeners.contains(manager));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The service's message, built as Registration followed by the result FAILED, is shown as
		// is.
		assertEquals("Registration FAILED.", shadowOf(dialog).getMessage().toString());
		closeDialog();
		// With closeApp false, dismissing the error leaves the app's activity running.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void successfulRegistrationEndsTheFlowAndIsKnownNextTime() throws Exception {
		service.setRegistration("SUCCESSFUL", "PAYED");
		ApponsorManager manager = verifyAndApprove(false);
		ResponseEvent e = awaitEvent();
		assertEquals(ResponseEvent.METHOD_REGISTER, e.getMethod());
		assertEquals(RegistrationResult.SUCCESSFUL, ((RegistrationResponse) e.getResponse()).getRegistrationState());
		// The service would still answer UNKNOWN for state, so the REGISTERED reply reflects the
		// earlier registration, and the count shows no further event was sent.
		manager.verify(false);
		e = awaitEvent();
		assertEquals(ResponseEvent.METHOD_READ_STATE, e.getMethod());
		assertEquals(RegistrationStatus.REGISTERED, ((StateResponse) e.getResponse()).getState());
		assertEquals(2, events.size());
	}

	@Test
	public void blockedStateShowsTheErrorAndTellsTheApp() {
		service.setState("BLOCKED", "NOTPAYED");
		init().verify(false);
		ResponseEvent e = awaitEvent();
		assertEquals(ResponseEvent.METHOD_READ_STATE, e.getMethod());
		assertEquals(RegistrationStatus.BLOCKED, ((StateResponse) e.getResponse()).getState());
		// A BLOCKED state both reaches the listener and raises a dialog with this title.
		assertEquals("State response", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void unsupportedCountryWithCloseAppShowsItsScreenThenClosesTheApp() throws Exception {
		// The device country de is not in the list, so verify opens UnsupportedCountryActivity.
		service.setCountries("FR");
		init().verify(true);
		ActivityController<UnsupportedCountryActivity> screen = Phone.open(app, UnsupportedCountryActivity.class);
		String shown = ((TextView) screen.get().findViewById(R.id.unsupportedCountryTxtViewAppTxt)).getText().toString()
				+ ((TextView) screen.get().findViewById(R.id.unsupportedCountryTxtViewNotSupportedTxt)).getText()
				+ ((TextView) screen.get().findViewById(R.id.unsupportedCountryTxtViewPublisherAlternativesTxt)).getText();
		// The name, description and links come from configuration() in the base class; de is the
		// detected country.
		for (String expected : new String[] { "Star Map", "the night sky at hand", "de", "http://market.example/starmap", "stars@starmap.example", "http://starmap.example" }) {
			assertTrue(expected, shown.contains(expected));
		}
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating the screen leaves the app running; it is the close button, followed by the
		// screen's teardown, that finishes it.
		assertFalse(activity.isFinishing());
		screen.get().findViewById(R.id.unsupportedCountryBtnClose).performClick();
		Phone.close(screen);
		Phone.runUntil(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertTrue(events.isEmpty());
	}

	@Test
	public void errorDialogWithCloseAppClosesTheAppAndTellsNothing() {
		service.setSponsors(false);
		init().verify(true);
		// With no sponsors the flow ends in an error dialog, which may take a moment to appear.
		Phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		closeDialog();
		assertTrue(activity.isFinishing());
		// With closeApp true, errors close the app instead of being reported, so the listener gets
		// nothing.
		assertTrue(events.isEmpty());
	}

	@Test
	public void messageTextsComeFromTheirStringsOrFallBackToTheMessage() {
		StateResponse expired = new StateResponse(RegistrationStatus.EXPIRED, PaymentState.UNKNOWN);
		// The EXPIRED state's message key has no string resource, giving id 0, so the text falls
		// back to the message itself.
		assertEquals(0, AttributeUtils.getStringResourceId(expired.getMessageKey()));
		assertEquals(expired.getMessage(), expired.getResourceStringMessage(activity));
		assertNotEquals(0, AttributeUtils.getStringResourceId("com.veldano.apponsor.exception.missing.permission"));
	}
}
