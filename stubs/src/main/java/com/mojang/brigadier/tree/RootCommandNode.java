// Stand-in for Brigadier's RootCommandNode: only the members this project calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import java.util.Map;

/** The nameless root whose children are the registered commands. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, source -> true); }

    @Override public String getName() { return ""; }
    @Override public boolean parse(StringReader reader, Map<String, Object> arguments) { return false; }
}
