package com.talrelia.cknetworking.client;

/**
 * The response parser that a {@link NetClient} holds for its users; the client itself parses with
 * {@code JsonUtils}.
 */
public interface ResponseParser {
}
