/*
 * Checks a resource-only overlay package under Robolectric by reading its values through the
 * generated R fields, the application's Resources and its theme. Each test works from the shared
 * context and res fields. The themed helper resolves attributes from a style. The dp helper turns
 * density-independent sizes into the pixel values that getDimension returns.
 */
package com.android.vending.overlay.pitchblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loads target/pitchblack.apk as the application's resources and reads the overlay through R. */
@RunWith(RobolectricTestRunner.class)
public class PitchBlackOverlayTest {
    /**
     * Opaque ARGB ints compared directly with getColor results, so a colour with any alpha other
     * than 0xff fails.
     */
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void everyFieldOfRNamesItsResourceInTheApk() throws Exception {
        // Reflects over every public field of four R classes. The resource's type name must equal
        // the class's simple name. Its entry name, with dots turned into underscores, must equal
        // the field name; for example, the entry Platform.AppCompat.Light maps to the field
        // Platform_AppCompat_Light.
        for (Class<?> type : new Class<?>[] {R.attr.class, R.color.class, R.drawable.class, R.style.class}) {
            for (Field field : type.getFields()) {
                // R fields are static, so the instance argument is null.
                int id = field.getInt(null);
                assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(field.getName(), res.getResourceEntryName(id).replace('.', '_'));
            }
        }
    }

    @Test
    public void overlaysTheStoreWithoutCode() throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        assertEquals("com.android.vending", info.overlayTarget);
        // Only the FLAG_HAS_CODE bit is masked out, and it must be clear; other application flags
        // are ignored.
        assertEquals(0, info.applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE);
    }

    @Test
    public void coloursAreBlackSurfacesWhiteTextAndDimmedAccents() throws Exception {
        assertEquals(BLACK, res.getColor(R.color.play_main_background, null));
        assertEquals(WHITE, res.getColor(R.color.play_fg_primary, null));
        for (Field field : R.color.class.getFields()) {
            String name = field.getName();
            // Each colour ending in _primary_disabled is paired with the field named without
            // _disabled. If that sibling is missing, getField throws and the test fails.
            if (name.endsWith("_primary_disabled")) {
                int primary = res.getColor(R.color.class.getField(name.replace("_disabled", "")).getInt(null), null);
                // & binds tighter than |, so the expected value keeps the primary's RGB and sets
                // alpha to 0x61; for example, primary 0xffffffff gives 0x61ffffff.
                assertEquals(name, 0x61000000 | primary & 0xffffff, res.getColor(field.getInt(null), null));
            }
        }
        ColorStateList tertiary = res.getColorStateList(R.color.play_tertiary_text, null);
        // A negated state attribute means that state is absent, so each query selects a different
        // item of the list. The default 0 is returned only when no item matches.
        assertEquals(0x4dffffff, tertiary.getColorForState(new int[] {-android.R.attr.state_enabled}, 0));
        assertEquals(0x80ffffff, tertiary.getColorForState(new int[] {android.R.attr.state_enabled}, 0));
    }

    @Test
    public void everyDrawableLoads() throws Exception {
        for (Field field : R.drawable.class.getFields()) {
            assertNotNull(field.getName(), res.getDrawable(field.getInt(null), null));
        }
    }

    @Test
    public void themesHaveBlackWindowsAndTextIsWhite() {
        int[] themes = {R.style.Platform_AppCompat_Light, R.style.Platform_V11_AppCompat_Light,
                R.style.SettingsTheme, R.style.Theme_Base_InstrumentManager_Light, R.style.SetupWizardTheme_Light};
        for (int theme : themes) {
            TypedArray a = themed(theme, android.R.attr.windowBackground);
            // The entry name is the failure message, so a failing assertion names the theme that
            // broke.
            assertEquals(res.getResourceEntryName(theme), BLACK, a.getColor(0, 0));
        }
        assertEquals(WHITE, themed(R.style.Base_TextAppearance_AppCompat_Inverse, android.R.attr.textColor).getColor(0, 0));
        TypedArray selected = themed(R.style.PlayDrawerSelectedText, android.R.attr.textColor, android.R.attr.textStyle);
        assertEquals(WHITE, selected.getColor(0, 0));
        // textStyle comes back as a flag int, and bold must be its only bit.
        assertEquals(Typeface.BOLD, selected.getInt(1, 0));
    }

    @Test
    public void themesResolveTheOverlayAttrs() {
        TypedArray card = themed(R.style.Platform_AppCompat_Light, R.attr.action_xpadding, R.attr.action_top_padding,
                R.attr.action_bottom_padding, R.attr.gap, R.attr.star_height, R.attr.star_color, R.attr.star_bg_color,
                R.attr.playCardBackgroundColor, R.attr.playCardCornerRadius, R.attr.playCardElevation,
                R.attr.playCardInset, R.attr.playCardClipToOutline);
        // Expected dp sizes for the first five requested attrs, in order. The default of -1 makes
        // a missing attribute fail.
        float[] dimensions = {8, 4, 4, 2, 12};
        for (int i = 0; i < dimensions.length; i++) {
            assertEquals(dp(dimensions[i]), card.getDimension(i, -1), 0);
        }
        // Indices 5 to 11 follow the order of the attrs passed to themed above.
        assertEquals(WHITE, card.getColor(5, 0));
        assertEquals(0x4dffffff, card.getColor(6, 0));
        assertEquals(BLACK, card.getColor(7, 0));
        assertEquals(dp(2), card.getDimension(8, -1), 0);
        assertEquals(dp(2), card.getDimension(9, -1), 0);
        assertEquals(dp(0), card.getDimension(10, -1), 0);
        assertTrue(card.getBoolean(11, false));
        TypedArray instruments = themed(R.style.Theme_Base_InstrumentManager_Light,
                R.attr.uicDelegateToSupportLibAlertDialog, R.attr.windowNoTitle);
        assertTrue(instruments.getBoolean(0, false));
        assertTrue(instruments.getBoolean(1, false));
    }

    private TypedArray themed(int style, int... attrs) {
        // Attributes are resolved from the given style rather than from the theme's own values,
        // and result index i holds attrs[i].
        return context.getTheme().obtainStyledAttributes(style, attrs);
    }

    private float dp(float value) {
        // Scales by the configured display density, so expected pixel sizes follow the device
        // Robolectric sets up; at density 1.0, dp(8) is 8.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, res.getDisplayMetrics());
    }
}
