// Stand-in for Brigadier's argument builders: a literal or a typed argument, its children and its command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike Brigadier, where ArgumentBuilder is abstract and the CommandDispatcher walks the built
 * nodes, this one class both builds and runs the tree: execute tries a matching literal child,
 * else only the first argument child, with no backtracking.
 */
public final class ArgumentBuilder<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;

    private ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public static <S> ArgumentBuilder<S> literal(String name) {
        return new ArgumentBuilder<>(name, null);
    }

    public static <S> ArgumentBuilder<S> argument(String name, ArgumentType<?> type) {
        return new ArgumentBuilder<>(name, type);
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    // Follows the input after this node (null at its end): a literal child that matches the next part, else the argument child.
    public int execute(String rest, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (rest == null) {
            if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: more is expected after '" + name + "'");
            return command.run(new CommandContext<>(source, arguments));
        }
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        String after = space < 0 ? null : rest.substring(space + 1);
        for (var child : children) {
            if (child.type == null && child.name.equals(word)) return child.execute(after, source, arguments);
        }
        for (var child : children) {
            if (child.type == null) continue;
            boolean greedy = child.type.greedy();
            arguments.put(child.name, child.type.parse(greedy ? rest : word));
            return child.execute(greedy ? null : after, source, arguments);
        }
        throw new CommandSyntaxException("Unknown or incomplete command: '" + word + "'");
    }
}
