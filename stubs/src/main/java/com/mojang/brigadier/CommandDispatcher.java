// Stand-in for Brigadier's CommandDispatcher: only the members this project calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.*;

/** Holds the command tree and executes lines against it (words separated by single spaces). */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the command under the root, merged into an earlier command of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Finds a path of usable nodes that reads the whole input and ends on a node with a command,
     * then runs it. Otherwise throws the first argument error met, or "Unknown or incomplete
     * command" pointing at the farthest word reached.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Walk<S> walk = new Walk<>(source);
        CommandNode<S> last = walk.from(root, new StringReader(input));
        if (last != null) return last.getCommand().run(new CommandContext<>(source, input, walk.arguments));
        if (walk.error != null) throw walk.error;
        throw new CommandSyntaxException(() -> "Unknown or incomplete command", input, walk.farthest);
    }

    private static final class Walk<S> {
        final S source;
        final Map<String, Object> arguments = new LinkedHashMap<>();
        CommandSyntaxException error;
        int farthest;

        Walk(S source) { this.source = source; }

        /** The executable node reached by reading the rest of the input below node, or null. */
        CommandNode<S> from(CommandNode<S> node, StringReader reader) {
            farthest = Math.max(farthest, reader.getCursor());
            if (!reader.canRead()) return node.getCommand() != null ? node : null;
            if (!(node instanceof RootCommandNode)) {
                if (reader.peek() != ' ') {
                    if (error == null) error = new CommandSyntaxException(() -> "Expected whitespace to end one"
                        + " argument, but found trailing data", reader.getString(), reader.getCursor());
                    return null;
                }
                reader.skip();
            }
            int start = reader.getCursor();
            farthest = Math.max(farthest, start);
            // Literals are tried first, so a fixed word wins over a free argument.
            for (CommandNode<S> child : node.getChildren().stream()
                    .sorted(Comparator.comparing(c -> !(c instanceof LiteralCommandNode))).toList()) {
                if (!child.canUse(source)) continue;
                Map<String, Object> saved = new LinkedHashMap<>(arguments);
                try {
                    if (child.parse(reader, arguments)) {
                        CommandNode<S> end = from(child, reader);
                        if (end != null) return end;
                    }
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                }
                reader.setCursor(start); // undo this branch
                arguments.clear(); arguments.putAll(saved);
            }
            return null;
        }
    }
}
