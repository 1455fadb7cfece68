package config;

/**
 * The configuration a ServiceBundle hands on; no member of it is used.
 */
public interface Config {
}
