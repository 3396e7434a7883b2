/*
 * Contract for a request and response exchange, with receive taking the resulting Frame.
 */
package unnamed;

public interface MessageChannel {
    void request();

    void receive(Frame result);
}
