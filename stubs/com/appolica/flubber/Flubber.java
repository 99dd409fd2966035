/*
 * Small working replacement for the Flubber animation library, which no registry here serves: only
 * the wobble preset that the app starts on its buttons, built as a plain property animator.
 */
package com.appolica.flubber;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class Flubber {

    public enum AnimationPreset {
        WOBBLE
    }

    public static Builder with() {
        return new Builder();
    }

    public static class Builder {
        private AnimationPreset preset;
        private int repeatCount;
        private long duration;

        public Builder animation(AnimationPreset preset) {
            this.preset = preset;
            return this;
        }

        public Builder repeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        /** WOBBLE: a sideways shake with a slight tilt, dying down back to rest. */
        public Animator createFor(View view) {
            float shift = 12 * view.getResources().getDisplayMetrics().density;
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, -shift, shift * 0.8f, -shift * 0.6f, shift * 0.4f, -shift * 0.2f, 0),
                    PropertyValuesHolder.ofFloat(View.ROTATION, 0, -5, 3, -3, 2, -1, 0));
            animator.setDuration(duration);
            animator.setRepeatCount(repeatCount);
            return animator;
        }
    }
}
