package com.cyvovik.cyvovik9;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator's own code run, as on a device: Robolectric's default shadow of it neither
 * wraps the displayed child nor keeps the field that TextSwitcher reads, so the main screen's
 * wisecrack switcher would show the wrong child.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimatorShadow extends ShadowViewGroup {
}
