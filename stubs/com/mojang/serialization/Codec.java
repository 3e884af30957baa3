// Stand-in for Mojang's DataFixerUpper Codec: only the long codec that attachments name. The stand-in host
// writes nothing to disk, so a codec here marks what a holder keeps when it is saved and loaded again.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Long> LONG = new Codec<>() {
    };
}
