/*
 * Static helpers that act on the app's screens as a user would: find a view by its visible text
 * and click it, answer the date and time pickers, and read which activity or toast came next. Each
 * helper ends or polls through Wait.until, which idles the main looper, so work posted by a click
 * has run before it returns.
 */
package com.lanvovan.rideshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What a person does on a screen: tap a labelled view, pick a date or time, see where the app went. */
public final class Ui {
    private Ui() {}

    /**
     * Searches depth-first from root and returns the first TextView, buttons included, whose text
     * equals the string exactly, or null when none does; the cast to T is unchecked, so a wrong T
     * fails only at the caller.
     */
    public static <T extends View> T withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            @SuppressWarnings("unchecked") T found = (T) root;
            return found;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
        // An always-true condition still idles the looper once, so whatever the click posted runs
        // before tap returns.
        Wait.until("tap " + text, () -> true);
    }

    /** Taps the field that opens the date picker and picks the calendar's day in it. */
    public static void pickDate(FragmentActivity activity, int field, String tag, Calendar day) {
        activity.findViewById(field).performClick();
        // The click opens the dialog as a fragment under that tag, and the wait lets its
        // transaction commit before the lookup.
        Wait.until("date picker", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag(tag))
                .onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** Taps the field that opens the time picker and sets the time it answers with. */
    public static void pickTime(FragmentActivity activity, int field, String tag, int hour, int minute) throws Exception {
        activity.findViewById(field).performClick();
        Wait.until("time picker", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // The listener sits in the private field mCallback and is read by reflection; onTimeSet
        // gets a null view, so the listener must not use that argument.
        Field callback = TimePickerDialog.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((TimePickerDialog.OnTimeSetListener) callback.get(activity.getSupportFragmentManager().findFragmentByTag(tag)))
                .onTimeSet(null, hour, minute);
    }

    /** Waits for the activity to start another one, and returns that one's intent. */
    public static Intent started(Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        Wait.until(expected.getSimpleName() + " started", () -> {
            // getNextStartedActivity takes each intent off Robolectric's queue, so intents for
            // other classes are dropped here and a later check cannot see them.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(expected.getName())) next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Wait.until("open " + type.getSimpleName(), () -> true);
        return activity;
    }

    public static void toastShown(String text) {
        Wait.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
