/*
 * Common contract for sound players, where play returns an identifier that pause, resume and stop
 * accept.
 */
package nl.obrorex.codex.audio;

public interface SoundInterface<Source, Identifier, Builder> {
    Identifier play(Source source);

    Builder playBuilder(Source source);

    void pause(Identifier identifier);

    void resume(Identifier identifier);

    void stop(Identifier identifier);
}
