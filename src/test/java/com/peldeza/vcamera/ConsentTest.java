/*
 * Robolectric tests of MainActivity's first-launch consent dialog, whose answer is kept as
 * firstEnter in the "self" preferences. Agreeing stores the answer, wires the main buttons and
 * stops the dialog from coming back. Cancelling closes the screen, stores nothing and lets the
 * dialog return. Each link in the dialog text opens its own document, and that document's close
 * button dismisses it.
 */
package com.peldeza.vcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("self", Context.MODE_PRIVATE);

    /**
     * Builds, focuses and idles MainActivity, then returns the dialog it showed last.
     */
    private static AlertDialog launch() {
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        Screens.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeStoresConsentWiresButtonsAndLaterLaunchesSkipTheDialog() {
        AlertDialog dialog = launch();
        MainActivity main = (MainActivity) MainApplication.mActy;
        assertTrue(dialog.isShowing());
        // Before consent, the scan button has no listener.
        assertFalse(main.findViewById(R.id.imageButtonScan).hasOnClickListeners());

        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("firstEnter", true));
        assertTrue(main.findViewById(R.id.imageButtonScan).hasOnClickListeners());
        assertTrue(main.findViewById(R.id.btnsharescreen).hasOnClickListeners());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The second MainActivity shows no dialog, so the count stays at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelClosesTheScreenStoresNothingAndTheDialogComesBack() {
        AlertDialog dialog = launch();
        MainActivity main = (MainActivity) MainApplication.mActy;
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(main.isFinishing());
        assertFalse(prefs.contains("firstEnter"));

        assertTrue(launch().isShowing());
        // Both launches showed the dialog, two in all.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aCopyLaunchedWithTheBroughtToFrontFlagCloses() {
        Intent launch = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT, the screen finishes during create.
        assertTrue(Robolectric.buildActivity(MainActivity.class, launch).create().get().isFinishing());
    }

    @Test
    public void eachSpanOpensItsTextAndCloseClosesIt() {
        TextView content = launch().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] titles = {"《隐私政策》", "《用户协议》"};
        int[] texts = {R.string.privacy_policy, R.string.user_agreement};
        for (int i = 0; i < 2; i++) {
            // The spans are taken in text order, and each must cover exactly its bracketed title.
            assertEquals(titles[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(content);
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            String html = RuntimeEnvironment.getApplication().getString(texts[i]);
            String shownText = ((TextView) shown.findViewById(R.id.tv_content)).getText().toString();
            // The document dialog shows the string resource rendered as legacy HTML.
            assertEquals(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString(), shownText);
            // substring(1, 5) drops the opening bracket and keeps the next four characters, which
            // the shown document must begin with.
            assertTrue(shownText.startsWith(titles[i].substring(1, 5)));
            shown.findViewById(R.id.tv_guanbi).performClick();
            assertFalse(shown.isShowing());
        }
    }
}
