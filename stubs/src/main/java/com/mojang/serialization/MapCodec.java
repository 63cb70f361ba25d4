// Stand-in for DataFixerUpper's MapCodec: a block's codec, which the stand-in game never serializes.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
