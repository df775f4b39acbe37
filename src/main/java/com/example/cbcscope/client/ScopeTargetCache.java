/*
 * Resolves and holds the cannon a scope binding points at. That is either an assembled contraption
 * entity found among the level's rendered entities, or geometry for a static cannon read at the
 * binding's anchor block. activate must succeed before geometry or assembledEntity return
 * anything. Both re-check that the entity is still present and still carries the bound UUID, so a
 * removed cannon yields empty or null rather than stale data.
 */
package com.example.cbcscope.client;

import com.example.cbcscope.target.AssembledGeometry;
import com.example.cbcscope.target.CannonGeometry;
import com.example.cbcscope.target.CannonGeometryResolver;
import com.example.cbcscope.target.ScopeBinding;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

public final class ScopeTargetCache {
   private ScopeBinding binding;
   private PitchOrientedContraptionEntity entity;
   private AssembledGeometry assembledGeometry;
   private CannonGeometry staticGeometry;

   public boolean activate(Minecraft minecraft, ScopeBinding requested) {
      // Clearing first means a failed activation leaves the cache empty rather than holding the
      // previous target.
      clear();
      if (minecraft.level == null) {
         return false;
      }
      if (requested.isAssembled()) {
         // Linear scan for the entity whose UUID matches. If that entity's model cannot be
         // resolved, activation fails without searching further.
         for (Entity candidate : minecraft.level.entitiesForRendering()) {
            if (candidate instanceof PitchOrientedContraptionEntity cannon && cannon.getUUID().equals(requested.entityId())) {
               Optional<AssembledGeometry> geometry = CannonGeometryResolver.resolveAssembledModel(cannon, requested.localPos());
               if (geometry.isEmpty()) {
                  return false;
               }
               binding = requested;
               entity = cannon;
               assembledGeometry = geometry.get();
               return true;
            }
         }
         // No rendered entity carried the requested UUID.
         return false;
      }

      // Static cannons are resolved once, at activation time.
      Optional<CannonGeometry> geometry = CannonGeometryResolver.resolveStatic(minecraft.level, requested.anchor().pos());
      if (geometry.isEmpty()) {
         return false;
      }
      binding = requested;
      staticGeometry = geometry.get();
      return true;
   }

   /**
    * Assembled geometry is recomputed on each call from the entity at the given partial tick,
    * while static geometry is the value stored at activation.
    */
   public Optional<CannonGeometry> geometry(float partialTick) {
      if (binding == null) {
         return Optional.empty();
      }
      if (binding.isAssembled()) {
         if (entity == null || entity.isRemoved() || !entity.getUUID().equals(binding.entityId())) {
            return Optional.empty();
         }
         return Optional.of(assembledGeometry.at(entity, partialTick));
      }
      return Optional.ofNullable(staticGeometry);
   }

   /**
    * May be non-null while assembledEntity returns null, if the bound entity has since been
    * removed.
    */
   public ScopeBinding binding() {
      return binding;
   }

   /**
    * Returns null for static bindings, removed entities or a UUID that no longer matches the
    * binding.
    */
   public @Nullable PitchOrientedContraptionEntity assembledEntity() {
      if (binding == null || !binding.isAssembled() || entity == null || entity.isRemoved()) {
         return null;
      }
      return entity.getUUID().equals(binding.entityId()) ? entity : null;
   }

   public void clear() {
      binding = null;
      entity = null;
      assembledGeometry = null;
      staticGeometry = null;
   }
}
