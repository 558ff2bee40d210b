/** The interface layer over the level: the page it shows and its bursts. */
public final class UiLayer {

    int page;

    public void setPage(int page) {
        this.page = page;
    }

    /** Draws frame 'frame' of the burst effect at x, y; 'scale' is not drawn by the placeholder art. */
    public void spawnBurst(int x, int y, int frame, int scale) {
        // spriteImageD has 18 frames, so frame must be 0 to 17. Depth 900 draws the burst above
        // lower-depth commands.
        Draw.drawFrame(64, frame, x, y, Effects.spriteImageC, Effects.spriteImageD, false, false, 900);
    }
}
