package ads;

/**
 * Stand-in for the mobile-ads SDK's VideoController (not served); the placeholder ads hold no video.
 */
public final class VideoController {
}
