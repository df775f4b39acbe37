/*
 * Stores predicted aim angles per cannon UUID. prefer returns the stored prediction over the
 * authoritative angles until clear removes that entry, and remember replaces any earlier
 * prediction for the same cannon.
 */
package com.example.cbcscope.control;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

final class ClientAimPredictionCache {
    private final Map<UUID, AimAngles> predictions = new HashMap<>();

    AimAngles prefer(UUID cannonId, AimAngles authoritative) {
        return predictions.getOrDefault(cannonId, authoritative);
    }

    void remember(UUID cannonId, AimAngles prediction) {
        predictions.put(cannonId, prediction);
    }

    Optional<AimAngles> get(UUID cannonId) {
        return Optional.ofNullable(predictions.get(cannonId));
    }

    void clear(UUID cannonId) {
        predictions.remove(cannonId);
    }
}
