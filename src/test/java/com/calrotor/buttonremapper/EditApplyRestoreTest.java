/*
 * Drives remap the way a user edits keys: tapping a row starts EditKey for a result, spinners pick
 * a new action and state, and Save or Cancel hands the result back to remap through Robolectric's
 * shadows. Apply is then checked to write the edited layout into the app's files dir and the
 * system path, set the boot flag and show the reboot dialog. Restore from the options menu must
 * copy the first run's backup back only after it is confirmed. Each test starts from a freshly
 * reset tree and a started remap.
 */
package com.calrotor.buttonremapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditApplyRestoreTest {

	/**
	 * What Apply writes after editMediaKey: row 164 rebound to MEDIA_STOP WAKE, fields separated
	 * by four spaces, and an empty state left blank, as on 114.
	 */
	private static final String EDITED = "key    116    POWER    WAKE\n"
			+ "key    102    HOME    WAKE\n"
			+ "key    115    VOLUME_UP    WAKE_DROPPED\n"
			+ "key    114    VOLUME_DOWN    \n"
			+ "key    164    MEDIA_STOP    WAKE\n";

	private remap activity;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		activity = Device.start();
	}

	/** Taps a row; EditKey opens with the intent that remap starts for its result. */
	private EditKey open(int row) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// performItemClick needs the row's view, position and id; the request is only peeked, so
		// close can fetch it again.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		// EditKey is built from remap's own request intent, so it sees the same extras that remap
		// passed.
		return Robolectric.buildActivity(EditKey.class, request).setup().get();
	}

	/** Presses Save or Cancel and hands EditKey's result back to remap. */
	private void close(EditKey editor, int button) {
		editor.findViewById(button).performClick();
		// Save and Cancel must both finish EditKey before its result is delivered.
		assertTrue(editor.isFinishing());
		// Unlike peek in open, get consumes the request, so the next open sees only its own.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result code and intent that EditKey set reach remap's onActivityResult; Cancel's
		// result leaves the row unchanged, as the first test shows.
		shadowOf(activity).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private static void choose(EditKey editor, int spinner, String label) {
		Spinner s = (Spinner) editor.findViewById(spinner);
		// Selects by label; the last match wins, and a label not in the adapter leaves the
		// selection unchanged.
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(label))
				s.setSelection(i);
		// Idling runs any listener work that the selection posted before Save is pressed.
		shadowOf(editor.getMainLooper()).idle();
	}

	private static Object selected(EditKey editor, int spinner) {
		return ((Spinner) editor.findViewById(spinner)).getSelectedItem();
	}

	private void editMediaKey() {
		// Row 4 is scancode 164, the media key; it becomes Media stop with WAKE, as EDITED
		// expects.
		EditKey editor = open(4);
		choose(editor, R.id.spinnerAction, "Media stop");
		choose(editor, R.id.spinnerState, "WAKE");
		close(editor, R.id.btSave);
	}

	@Test
	public void editingARowSavesItsNewBindingAndStateAndCancelKeepsIt() {
		EditKey editor = open(4);
		// The header shows the scancode with the original binding name from the layout in
		// brackets.
		assertEquals("164 (MEDIA_PLAY_PAUSE)", ((TextView) editor.findViewById(R.id.keyName)).getText().toString());
		assertEquals("Media play pause", selected(editor, R.id.spinnerAction));
		// A key with no state in the layout opens on NONE.
		assertEquals("NONE", selected(editor, R.id.spinnerState));
		choose(editor, R.id.spinnerAction, "Media stop");
		choose(editor, R.id.spinnerState, "WAKE");
		close(editor, R.id.btSave);

		// Row 0 (116, POWER WAKE) has its state cleared to NONE, so its row ends with a blank
		// state.
		editor = open(0);
		assertEquals("Power", selected(editor, R.id.spinnerAction));
		assertEquals("WAKE", selected(editor, R.id.spinnerState));
		choose(editor, R.id.spinnerState, "NONE");
		close(editor, R.id.btSave);

		// Row 1's change to Back is cancelled, so it keeps Home.
		editor = open(1);
		choose(editor, R.id.spinnerAction, "Back");
		close(editor, R.id.btCancel);

		// The bracketed texts still show the original bindings while binding and state show the
		// edits: 164 now reads Media stop with W, 116 lost its W.
		assertEquals(Arrays.asList(
				"116  (Power)  Power   ",
				"102  (Home)  Home  W",
				"115  (Volume up)  Volume up  W_D",
				"114  (Volume down)  Volume down   ",
				"164  (Media play pause)  Media stop  W"), Device.rows(activity));
	}

	@Test
	public void aBindingThatIsNotListedOpensOnTheFirstAction() throws Exception {
		// A first run again, now on qwerty.kl, whose letters Key.Actions does not list.
		Device.reset();
		Device.sh("rm " + Device.LAYOUT);
		// Clears keylayout_file and everything else that setUp's first run saved, so this start is
		// a first run too.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
		activity = Device.start();
		// Row 0 of qwerty.kl is Q, which is not among the actions, so the spinner opens on its
		// first entry, Power.
		assertEquals("Power", selected(open(0), R.id.spinnerAction));
	}

	@Test
	public void applyWritesTheEditedLayoutIntoSystem() throws Exception {
		editMediaKey();
		// The dialog is left open here; the files below are already written when it shows.
		activity.findViewById(R.id.btApply).performClick();

		assertEquals(EDITED, Device.read(activity.getFilesDir() + "/gpio-keys.kl"));
		// Both the files dir copy and the system file must match EDITED exactly.
		assertEquals(EDITED, Device.read(Device.LAYOUT));
		// This is the flag that BootTest's broadcast later consumes to start OnReboot.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("boot", false));
		// With hotreboot at its default, the script ends by killing system_server; MenuTest checks
		// that this line is absent when it is off.
		assertTrue(Device.read(activity.getFilesDir() + "/buttonremapper.sh").endsWith("\nbusybox pkill -TERM -f system_server"));
		assertEquals("rwx------", Device.mode(activity.getFilesDir() + "/buttonremapper.sh"));
		assertEquals("Reboot your device to effectuate the change", Device.message(Device.openDialog()));

		// The original column still comes from the first run's backup.
		assertEquals("164  (Media play pause)  Media stop  W", Device.rows(Device.start()).get(4));
	}

	@Test
	public void restoreFromTheMenuCopiesTheBackupBackOnlyWhenConfirmed() throws Exception {
		editMediaKey();
		activity.findViewById(R.id.btApply).performClick();
		// Closes Apply's reboot dialog, so only the restore prompt is showing when the menu is
		// used.
		Device.click(DialogInterface.BUTTON_POSITIVE);

		Device.menu(activity, R.id.menu_restore);
		assertEquals("Restore original button bindings? ", Device.message(Device.openDialog()));
		// Declining leaves the edited layout in place.
		Device.click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(EDITED, Device.read(Device.LAYOUT));

		Device.menu(activity, R.id.menu_restore);
		Device.click(DialogInterface.BUTTON_POSITIVE);
		// Confirming copies the first run's backup over the system file and shows Apply's reboot
		// message, without the battery hint that BootTest's Restore shows.
		assertEquals(Device.read(activity.getFilesDir() + "/gpio-keys.kl.bu"), Device.read(Device.LAYOUT));
		assertEquals("Reboot your device to effectuate the change", Device.message(Device.openDialog()));
	}
}
