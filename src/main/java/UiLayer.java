/** The interface layer over the level: the page it shows and its bursts. */
public final class UiLayer {

    int page;

    public void setPage(int page) {
        this.page = page;
    }

    /** Draws frame 'id' of the burst effect at x, y, scaled by 'scale' frames. */
    public void spawnBurst(int x, int y, int id, int scale) {
        Draw.drawFrame(64, (id + scale) % Effects.spriteImageD.length, x, y, Effects.spriteImageC, Effects.spriteImageD, false, false, 900);
    }
}
