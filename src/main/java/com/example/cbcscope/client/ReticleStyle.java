package com.example.cbcscope.client;

/** The scope's reticle texture. */
public enum ReticleStyle { CLASSIC, MINECRAFT }
