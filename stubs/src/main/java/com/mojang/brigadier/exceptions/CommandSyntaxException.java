// Stand-in for Brigadier's CommandSyntaxException: input that no command takes, with a readable message.
package com.mojang.brigadier.exceptions;

public final class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
