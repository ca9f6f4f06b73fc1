/*
 * Declares an empty class with no fields or methods.
 */
package sky.com.carogame.service;

public class ScoreService {
}
