/*
 * Table-select button that, for table indices below 7, carries overlay sprites: a stage label, the
 * stage number image, level and star icons, and two text counters. Their positions are fixed
 * offsets from the button applied in setPosition, and they are committed right after the button
 * each time it is committed.
 */
package com.brirenix.pool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.StaticImageSprite;

public class TableSelectButton extends StaticImageButton {
    private StaticImageSprite stage_index;
    private StaticImageSprite stage_pre;
    private StaticImageSprite level_pre;
    private StaticImageSprite star_pre;
    private TextSprite level_passed;
    private TextSprite star_got;


    private int index;
    /**
     * Six entries of each are read: 0 stage label, 1 stage number, 2 level icon, 3 star icon, 4
     * level counter, 5 star counter.
     */
    private final float offset_x[];
    private final float offset_y[];

    public TableSelectButton(Texture texture,
                      TextureRegion stage_title_stage,
                      TextureRegion index_region,
                      TextureRegion level_region,
                      TextureRegion star_region,
                      int curtableIndex,
                      float offsetx[],
                      float offsety[],
                      TileTextureFont tileFont) {
        super(texture);
        this.index = curtableIndex;
        this.offset_x = offsetx;
        this.offset_y = offsety;

        // From index 7 on no overlays are built, and every later method checks the same bound or a
        // null counter before touching them.
        if (curtableIndex < 7) {
            stage_index = new StaticImageSprite(index_region);
            stage_pre = new StaticImageSprite(stage_title_stage);
            this.level_pre = new StaticImageSprite(level_region);
            this.star_pre = new StaticImageSprite(star_region);
            this.level_passed = new TextSprite(tileFont);
            // Placeholder text until setLevelUnLocked; the font must hold digits and '/' or those
            // characters render as empty quads.
            this.level_passed.setText("01/30");
            this.star_got = new TextSprite(tileFont);
            this.star_got.setText("01/90");
        }
    }

    public void setLevelUnLocked(int level_num, int star_num) {
        // All overlays are created together, so a non-null level counter means the star counter
        // exists too. E.g. (5, 12) shows "5/30" and "12/90", without the zero padding of the
        // placeholders.
        if (this.level_passed != null) {
            this.level_passed.setText(level_num + "/30");
            this.star_got.setText(star_num + "/90");
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);

        if (index < 7) {
            stage_pre.setPosition(this.offset_x[0] + x, this.offset_y[0] + y);
            stage_index.setPosition(this.offset_x[1] + x, this.offset_y[1] + y);
            level_pre.setPosition(this.offset_x[2] + x, this.offset_y[2] + y);
            star_pre.setPosition(this.offset_x[3] + x, this.offset_y[3] + y);
            level_passed.x = this.offset_x[4] + x;
            level_passed.y = this.offset_y[4] + y;
            star_got.x = this.offset_x[5] + x;
            star_got.y = this.offset_y[5] + y;
        }
    }

    @Override
    public void commit(Engine engine, RenderQueueManager rqm) {
        super.commit(engine, rqm);
        if (index < 7) {
            // Each child is flagged before committing so it is resubmitted every time the button
            // is, whatever its own change state.
            stage_pre.setNeedRecommit();
            stage_pre.commit(engine, rqm);
            level_pre.setNeedRecommit();
            level_pre.commit(engine, rqm);
            star_pre.setNeedRecommit();
            star_pre.commit(engine, rqm);
            stage_index.setNeedRecommit();
            stage_index.commit(engine, rqm);
            level_passed.setNeedRecommit();
            level_passed.commit(engine, rqm);
            star_got.setNeedRecommit();
            star_got.commit(engine, rqm);
        }
    }
}
