// Stand-in for Brigadier's CommandDispatcher: a tree of literal and argument nodes, walked a word at a time.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(ArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        List<ArgumentBuilder<S>> level = roots;
        ArgumentBuilder<S> node = null;
        // Each word is matched against one node, so no argument here can span several words,
        // unlike Brigadier, whose readers can take quoted or greedy strings.
        for (String word : input.trim().split(" +")) {
            node = null;
            for (ArgumentBuilder<S> child : level) {
                if (child.accepts(word, args)) { node = child; break; }
            }
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            level = node.children();
        }
        if (node == null || node.command() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command().run(new CommandContext<>(source, args));
    }
}
