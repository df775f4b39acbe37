// Stand-in for Create Big Cannons (not the real mod): what aims a mounted cannon.
package rbasamoyai.createbigcannons.cannon_control;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public interface ControlPitchContraption {
    /** Called when the cannon is assembled onto this controller. */
    void attach(PitchOrientedContraptionEntity cannon);
}
