/*
 * Robolectric tests for input widgets: number fields that fall back to a default on disallowed
 * text, the key listener that filters signs and separators, a content handler that pastes
 * clipboard items over the selection, and a drawer accessibility command. Each test builds its own
 * widget or screen, drives it directly and checks the resulting text, value or drawer state. The
 * first test writes the static App.pressure.
 */
package com.teltavik.astro.sun_moon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.view.ContentInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.activities.DegreeKeyListener;
import app.activities.NumericEditText;
import app.widgets.CompositeCallback;
import app.widgets.ReceiveContentHandler;

/** Jobs 14 to 16: number fields, pasting, the drawer's accessibility command. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  @Test
  public void settingsFieldFallsBackToItsDefaultOnDisallowedInput() {
    ActivitySettings settings = Screens.settings();
    // Starting at 1000 shows that rejecting -5 stores the default 1012, not the earlier value.
    App.pressure = 1000;
    NumericEditText field = settings.tedPres.getEditDouble();
    field.setText("-5");
    // The DONE action is what commits the field's value into App.pressure here.
    settings.onEditorAction(field, EditorInfo.IME_ACTION_DONE, null);
    assertEquals(1012, App.pressure, 0);
    assertEquals("1012", field.getText().toString());
  }

  @Test
  public void numberFieldRules() {
    NumericEditText field = new NumericEditText(RuntimeEnvironment.getApplication(), 2);
    field.setDefValue(7);
    field.setValue(1 / 3.0);
    assertEquals(1 / 3.0, field.getValue(), 0); // untouched text keeps the exact value
    field.setText("12.345");
    assertEquals(12.345, field.getValue(), 1e-12);
    // Unparseable text yields the default 7, and the field's text is rewritten to "7".
    field.setText("x");
    assertEquals(7, field.getValue(), 0);
    assertEquals("7", field.getText().toString());
    // With zero disabled, "0" is treated as invalid and also falls back to 7.
    field.setZeroDisabled(true);
    field.setText("0");
    assertEquals(7, field.getValue(), 0);
    field.setNegDisabled(true);
    field.setText("-3");
    assertEquals(7, field.getValue(), 0);

    EditDouble layoutField = new EditDouble(RuntimeEnvironment.getApplication(), null);
    layoutField.setDefValue(3);
    // A lone minus sign parses as nothing, so the default 3 is returned.
    layoutField.setText("-");
    assertEquals(3, layoutField.getValue(), 0);
  }

  @Test
  public void keyListenerTakesOneLeadingSignAndOneSeparator() {
    DegreeKeyListener keys = (DegreeKeyListener) new NumericEditText(RuntimeEnvironment.getApplication(), 2).getKeyListener();
    char dot = keys.decimalSeparator;
    SpannableStringBuilder twelve = new SpannableStringBuilder("12");
    // A null result means the typed "-" is accepted unchanged, because it goes at position 0.
    assertNull(keys.filter("-", 0, 1, twelve, 0, 0));
    // The same sign typed inside the number at position 1 is dropped.
    assertEquals("", keys.filter("-", 0, 1, twelve, 1, 1).toString());
    // A digit typed in front of an existing leading minus is rejected.
    assertEquals("", keys.filter("5", 0, 1, new SpannableStringBuilder("-1"), 0, 0).toString());
    assertEquals("", keys.filter("a", 0, 1, twelve, 2, 2).toString());
    SpannableStringBuilder decimal = new SpannableStringBuilder("2" + dot + "3");
    // A second separator is refused when the text already has one.
    assertEquals("", keys.filter(String.valueOf(dot), 0, 1, decimal, 3, 3).toString());
    // When "1.5" is pasted into text that already has a separator, the digits are kept and the
    // separator is dropped, giving "15".
    assertEquals("15", keys.filter("1" + dot + "5", 0, 3, decimal, 3, 3).toString());
  }

  @Test
  public void pastedItemsReplaceTheSelectionOnePerLine() {
    EditText text = new EditText(RuntimeEnvironment.getApplication());
    text.setText("abc");
    // The anchor is after the focus, so the reversed selection still covers "b".
    Selection.setSelection(text.getText(), 2, 1);
    ClipData clip = ClipData.newPlainText("", "X");
    clip.addItem(new ClipData.Item("Y"));
    ReceiveContentHandler handler = new ReceiveContentHandler();
    // A null result means the handler consumed the whole clip; its two items replace "b", one per
    // line.
    assertNull(handler.onReceiveContent(text,
        new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_CLIPBOARD).build()));
    assertEquals("aX\nYc", text.getText().toString());

    ContentInfoCompat typed = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD).build();
    // Content from the input method is returned as the same object, so the handler does not
    // consume it.
    assertSame(typed, handler.onReceiveContent(text, typed));
  }

  @Test
  public void drawerCommandClosesOnlyAnOpenUnlockedDrawer() {
    ActivityMain main = Screens.main();
    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    View nav = main.findViewById(R.id.nav_view);
    CompositeCallback command = new CompositeCallback(0, drawer);
    // The drawer starts closed, so the command reports false.
    assertFalse(command.perform(nav, null));
    drawer.openDrawer(Gravity.START, false);
    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.START);
    // An open drawer that is locked open is left alone.
    assertFalse(command.perform(nav, null));
    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
    assertTrue(command.perform(nav, null));
    Screens.slide(drawer);
    // The closed state is checked only after Screens.slide(drawer) has run.
    assertFalse(drawer.isDrawerOpen(Gravity.START));
  }
}
