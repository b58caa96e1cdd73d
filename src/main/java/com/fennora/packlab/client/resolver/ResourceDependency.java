package com.fennora.packlab.client.resolver;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * One file the generated pack needs: its id and the pack it is copied from. Two are equal when
 * both are, so a set holds each file once.
 */
@Environment(EnvType.CLIENT)
public class ResourceDependency {
    public final class_2960 id;
    public final String sourcePackId;

    public ResourceDependency(class_2960 id, String sourcePackId) {
        this.id = id;
        this.sourcePackId = sourcePackId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceDependency other && id.equals(other.id) && sourcePackId.equals(other.sourcePackId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sourcePackId);
    }
}
