// Stand-in for Play Billing's consume parameters; only its type is used.
package queue;

/**
 * Holds no purchase token, unlike ConsumeParams.
 */
public class Tracker {
}
