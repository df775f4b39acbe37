/*
 * Smooths a moving on-screen marker toward a target point with a critically damped spring, keeping
 * position and velocity per axis between calls. Each update either reseeds straight onto the
 * target (first call, non-finite state, a long pause or a jump larger than DISCONTINUITY_DISTANCE)
 * or advances both axes through integrate by a capped time step. Invalid input clears all state
 * through reset and yields a position flagged invalid.
 */
package com.example.cbcscope.client;

/**
 * Velocity-preserving critically damped spring in screen pixels.
 */
final class MuzzleMarkerSmoother {
   /**
    * Spring settle time; OMEGA is derived from it.
    */
   static final float SMOOTH_TIME_SECONDS = 0.100F;
   /**
    * Upper bound on one integration step, so a slow frame moves the marker at most as far as a 50
    * ms step would.
    */
   static final float MAX_STEP_SECONDS = 0.050F;
   /**
    * A frame gap longer than this snaps the marker instead of animating it.
    */
   static final float PAUSE_RESET_SECONDS = 0.250F;
   /**
    * A target jump of more than 2 pixels since the last call is treated as a new position, not
    * motion to smooth.
    */
   static final float DISCONTINUITY_DISTANCE = 2.0F;

   /**
    * Spring stiffness: 2 / 0.1 gives 20 per second.
    */
   private static final double OMEGA = 2.0D / SMOOTH_TIME_SECONDS;

   private float displayedX;
   private float displayedY;
   private float targetX;
   private float targetY;
   private float velocityX;
   private float velocityY;
   private boolean initialized;

   Position update(float rawTargetX, float rawTargetY, float rawDeltaSeconds) {
      // A negative or non-finite time step counts as invalid input, the same as a non-finite
      // target.
      if (!finite(rawTargetX) || !finite(rawTargetY) || !finite(rawDeltaSeconds) || rawDeltaSeconds < 0.0F) {
         reset();
         return new Position(0.0F, 0.0F, false);
      }

      // Reseeding places the marker exactly on the target with zero velocity, so the first frame
      // after a reset or a large jump shows no lag.
      boolean reseed = !initialized
         || !finite(displayedX) || !finite(displayedY)
         || !finite(targetX) || !finite(targetY)
         || !finite(velocityX) || !finite(velocityY)
         || rawDeltaSeconds > PAUSE_RESET_SECONDS
         || Math.hypot((double)rawTargetX - targetX, (double)rawTargetY - targetY) > DISCONTINUITY_DISTANCE;
      if (reseed) {
         targetX = rawTargetX;
         targetY = rawTargetY;
         displayedX = rawTargetX;
         displayedY = rawTargetY;
         velocityX = 0.0F;
         velocityY = 0.0F;
         initialized = true;
         return new Position(displayedX, displayedY, true);
      }

      // For example, a 0.2 s frame is integrated as 0.05 s, giving OMEGA * delta = 1 and decay =
      // e^-1, about 0.368.
      float delta = Math.min(rawDeltaSeconds, MAX_STEP_SECONDS);
      AxisState stateX = integrate(displayedX, velocityX, rawTargetX, delta);
      displayedX = stateX.displayed();
      velocityX = stateX.velocity();

      AxisState stateY = integrate(displayedY, velocityY, rawTargetY, delta);
      displayedY = stateY.displayed();
      velocityY = stateY.velocity();
      targetX = rawTargetX;
      targetY = rawTargetY;
      return new Position(displayedX, displayedY, true);
   }

   void reset() {
      displayedX = 0.0F;
      displayedY = 0.0F;
      targetX = 0.0F;
      targetY = 0.0F;
      velocityX = 0.0F;
      velocityY = 0.0F;
      initialized = false;
   }

   /**
    * Closed-form step of a critically damped spring. Example with delta 0.05: displayed 1, target
    * 0, velocity 0 gives error 1, term 20, new position (1 + 20 * 0.05) * 0.368, about 0.736, and
    * new velocity -20 * 20 * 0.05 * 0.368, about -7.36.
    */
   private static AxisState integrate(float displayed, float velocity, float target, float delta) {
      if (target == displayed) {
         return new AxisState(target, 0.0F);
      }

      double omegaDelta = OMEGA * delta;
      double error = displayed - target;
      double term = velocity + OMEGA * error;
      double decay = Math.exp(-omegaDelta);
      float newDisplayed = (float)(target + (error + term * delta) * decay);
      if ((target - displayed) * (target - newDisplayed) < 0.0F) {
         // Never allow an exponential overshoot to flip sides of the reticle.
         return new AxisState(target, 0.0F);
      }

      // Velocity is kept so the next step continues the motion smoothly rather than restarting
      // from rest.
      float newVelocity = (float)((velocity - OMEGA * term * delta) * decay);
      if (!finite(newDisplayed) || !finite(newVelocity)) {
         return new AxisState(target, 0.0F);
      }
      return new AxisState(newDisplayed, newVelocity);
   }

   private static boolean finite(float value) {
      return Float.isFinite(value);
   }

   private record AxisState(float displayed, float velocity) {
   }

   record Position(float x, float y, boolean valid) {
   }
}
