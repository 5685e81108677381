/* Stand-in for GlitchCore (not served here): an event that mods listen for. */
package glitchcore.event;

public abstract class Event {
}
