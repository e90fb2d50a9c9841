/*
 * Stand-in for the Leonids particle renderer (com.plattysoft.leonids), which is not served here:
 * the calls chain and draw nothing.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
    }

    public void emit(View emitter, int particlesPerSecond, int emittingTime) {
    }
}
