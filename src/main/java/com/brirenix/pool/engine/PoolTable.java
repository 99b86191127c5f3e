/*
 * Simulates and draws a pool table built from a PoolRule: it owns the balls, line-segment blockers
 * and holes, moves them with event-driven collision stepping, and drives a simple AI shooter. tick
 * calls updateRunning only in the running state. That splits each frame at every predicted hit
 * through getNextHitTime, doRunning and processHit, then applies spin and friction and reports the
 * round's end to the rule once nothing moves. Predicted times live in the static nextHitTime
 * table, and the earliest event is kept in the static hittype, hita, hitb, hitx and hity, all
 * shared by every PoolTable instance. setRule must come before reset, which builds the objects,
 * and click only launches a shot in the waiting state.
 */
package com.brirenix.pool.engine;

import android.util.Log;

import com.brirenix.pool.rules.PoolRule;
import com.brirenix.pool.ui.GameScene;
import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;

/**
 * A window container whose children are the shadow, highlight and target particle sets, the balls
 * and two render markers that switch ball lighting on and off around them.
 */
public class PoolTable extends WindowContainer {

    /**
     * Scales the friction taken off the rolling velocity rvx/rvy against the sliding velocity, and
     * in the cushion bounce the amount of spin w removed per unit of converted sideways speed.
     */
    public static final float ROLL_K = 1.5811388f;
    /**
     * Fraction of rule.getForce() applied per second to slow the spin w.
     */
    public static final float ROLLW_FORCE_K = 0.15f;

    public static final float MAX_TIME = 60 * 60f;
    /**
     * Factor kept of a ball's velocity after a cushion bounce, so 80 percent survives.
     */
    public static final float BLOCK_HIT_LOST = 0.8f;

    public static final boolean DEBUG = false;

    // / -1:null
    // / 0: ball to ball
    // / 1 : ball to blocker
    // / 2: ball to hole
    // / 3: ball to self_hole
    static int hittype;
    /**
     * Indices of the earliest event: hita is always a ball; hitb is the other ball, the blocker or
     * the hole, and 0 for a ball reaching its own hole's center.
     */
    static int hita, hitb;
    /**
     * Contact point on a blocker for a type 1 event, copied from slots 4 and 5 of nextHitTime when
     * that event is chosen.
     */
    static float hitx, hity;
    /**
     * hitx0/hity0 are the output of getNextHitTime(ball, blocker): the contact point of the
     * candidate it last picked.
     */
    static float hitx0, hity0, hitx1, hity1;
    /**
     * Slot 0 is ball-ball and kept symmetric, 1 ball-blocker, 2 ball-hole, [3][i][0] ball to its
     * own hole's center, and 4 and 5 the x and y contact on the blocker for slot 1; times are
     * seconds from the current sub-step and 3600 means no hit, and the 30 bound caps ball, blocker
     * and hole counts.
     */
    public static float[][][] nextHitTime = new float[6][30][30];

    /**
     * The AI goes thinking, then aiming (or putting first in the free-ball state), then powering,
     * which fires the shot.
     */
    private static final int AI_STATE_THINKING = 0;
    private static final int AI_STATE_AIMING = 1;
    private static final int AI_STATE_POWERING = 2;
    private static final int AI_STATE_PUTTING = 3;

    public PoolBall[] balls;
    public PoolBlocker[] blockers;
    public PoolHole[] holes;

    public StaticImageParticle shadows;
    public StaticImageParticle highlights;
    public StaticImageParticle targets;

    Texture holeTexture = null;
    private PoolRule rule = null;
    /**
     * Created by the rule the first time reset runs and reset in place on later calls.
     */
    public PoolRule.RoundState roundstate = null;
    /**
     * Visibility last applied by updateTargetSign, so markers are only rebuilt when it flips.
     */
    boolean targetVisible = false;

    // / calc current state.
    private boolean forceAll = true;

    // / AI related fields.
    public boolean bAIActived = false;
    /**
     * Plan from rule.getAI(), set in startAI and nulled once the shot is fired, on reset or when
     * the rule is missing.
     */
    private PoolAI ai;
    private int ai_state;
    /**
     * Milliseconds left before thinking ends; startAI sets 500 and the last aiming branch counts
     * it down further.
     */
    long ai_restTime;
    /**
     * aiangle is the aim currently shown, moved toward ai.getAngle() in the same units
     * getAngleDiff wraps at 180/360; aistrength grows while powering.
     */
    public float aipx, aipy, aiangle, aistrength;

    /**
     * Ball index hit by the last calcAimTarget ray, or -1 when a blocker or nothing is nearer.
     */
    private int lastAimBallIndex;

    public PoolTable(Layer parent) {
        super(100, parent);
    }

    public PoolRule.RoundState getRoundState() {
        return roundstate;
    }

    /**
     * Object counts and table size come from the rule, so everything is dropped and the scale
     * refit; reset must be called afterwards to build the table.
     */
    public void setRule(PoolRule rule) {
        this.rule = rule;
        this.clear();
        resetScale();
    }

    /**
     * Nulling the arrays and particle sets makes the next reset rebuild them with the current
     * rule's counts and textures.
     */
    public void clear() {
        balls = null;
        roundstate = null;
        blockers = null;
        holes = null;
        shadows = null;
        highlights = null;
        targets = null;
        super.clear();
    }

    /**
     * try to update target's sign when show or hide it.
     */
    private void updateTargetSign() {
        boolean visible;
        // Markers show only while a shot or free-ball placement is awaited and the rule wants
        // them.
        visible = (rule.showTargetSign(roundstate))
                && (this.roundstate.state == PoolRule.STATE_WAITING || this.roundstate.state == PoolRule.STATE_FREEBALL);
        // Nothing is touched on frames where visibility has not changed.
        if (visible != targetVisible) {
            targetVisible = visible;

            boolean bv;
            for (int i = 0; i < balls.length; i++) {
                // A ball gets markers only while markers are on, it is in play and the rule calls
                // it a valid target; when markers turn off every ball loses both.
                bv = (targetVisible && balls[i].isAvailable && rule.isAvailableTarget(roundstate, balls, i));
                PoolBall ball = balls[i];
                if (!bv) {
                    // / delete.
                    if (ball.aimtarget0 != null) {
                        targets.deleteAt(ball.aimtarget0.id);
                        ball.aimtarget0 = null;
                    }

                    if (ball.aimtarget1 != null) {
                        targets.deleteAt(ball.aimtarget1.id);
                        ball.aimtarget1 = null;
                    }
                } else {
                    // / add.
                    if (ball.aimtarget0 == null) {
                        ball.aimtarget0 = targets.alloc();
                    }
                    if (ball.aimtarget1 == null) {
                        ball.aimtarget1 = targets.alloc();
                    }
                    // Sizes are reapplied each time markers turn on: the outer marker spans 4
                    // radii, the inner 2.05, and both start fully transparent.
                    ball.aimtarget0.radiusx = ball.aimtarget0.radiusy = ball.scale * 4;
                    ball.aimtarget1.radiusx = ball.aimtarget1.radiusy = ball.scale * 2.05f;
                    ball.aimtarget0.alpha = ball.aimtarget1.alpha = 0;
                }
            }
        }
    }

    public void tick(long timeSpan) {
        // Physics only runs in the running state, but the clock below and the target markers
        // update in every state.
        if (this.isVisible() && this.roundstate != null) {
            switch (roundstate.state) {
                case PoolRule.STATE_RUNNING:
                    updateRunning(timeSpan);
                    break;
                default:
                    break;
            }
            if (roundstate.counttime) {
                roundstate.totalGameTime += timeSpan;
                roundstate.roundTime += timeSpan;
                roundstate.restTime -= timeSpan;
                // Example: restTime 200 and timeSpan 500 leave restTime -300; adding -300 back
                // means roundTime and totalGameTime grow by only 200 before restTime is clamped to
                // 0 and the rule is told.
                if (roundstate.restTime < 0) {
                    roundstate.roundTime += roundstate.restTime;
                    roundstate.totalGameTime += roundstate.restTime;
                    roundstate.restTime = 0;
                    rule.onTimeOver(roundstate, balls);
                }
            }
            // / update influence.
            updateTargetSign();
        }

        // / update sub objects.
        super.tick(timeSpan);
    }

    /**
     * Allocates a shadow and highlight for each ball in play on first need, moves them with the
     * ball, and frees them once the ball leaves play or is hidden.
     */
    private void updateShadow() {
        for (int i = 0; i < balls.length; i++) {
            PoolBall ball = balls[i];
            if (ball.isVisible() && ball.isAvailable) {
                if (ball.shadow == null) {
                    ball.shadow = shadows.alloc();
                    ball.shadow.radiusx = ball.shadow.radiusy = ball.scale * 1.25f;
                }
                if (ball.highlight == null) {
                    ball.highlight = highlights.alloc();
                    ball.highlight.radiusx = ball.highlight.radiusy = ball.scale;
                    ball.highlight.alpha = 0.8f;
                }
                // The shadow sits 0.2 radius right and 0.25 radius down from the ball and spans
                // 1.25 radii.
                ball.shadow.x = ball.x + ball.scale * 0.2f;
                ball.shadow.y = ball.y + ball.scale * 0.25f;
                ball.highlight.x = ball.x;
                ball.highlight.y = ball.y;
            } else {
                if (ball.shadow != null) {
                    shadows.deleteAt(ball.shadow.id);
                    ball.shadow = null;
                }
                if (ball.highlight != null) {
                    this.highlights.deleteAt(ball.highlight.id);
                    ball.highlight = null;
                }
            }
        }
    }

    /**
     * Fits the table inside the window without distortion: a 800 by 480 window and a 400 by 200
     * table give min(2, 2.4) = 2, then the window origin is placed so its center stays at centerx,
     * centery.
     */
    public void resetScale() {
        scaley = scalex = Math.min(windoww / rule.getTableWidth(), windowh / rule.getTableHeight());
        windowx = centerx - windoww / 2.0f;
        windowy = centery - windowh / 2.0f;
    }

    public void reset() {
        // Without a rule the table is emptied and any AI shot abandoned.
        if (rule == null) {
            this.clear();
            bAIActived = false;
            ai = null;
            return;
        }

        // / clear all balls and holes, then create them.
        if (shadows == null) {
            // Existing particle sets and object arrays are reused and only their contents reset;
            // clear() forces them to be rebuilt.
            shadows = new StaticImageParticle(30, rule.getShadowTexture());
            addChild(shadows);
        } else {
            shadows.clearAll();
        }

        // / update blockers
        if (blockers == null) {
            blockers = new PoolBlocker[rule.getBlockerCount()];
            for (int i = 0; i < blockers.length; i++) {
                blockers[i] = new PoolBlocker();
            }
        }
        rule.resetBlockers(blockers);

        if (holes == null) {
            holes = new PoolHole[rule.getHoleCount()];
            for (int i = 0; i < holes.length; i++) {
                holes[i] = new PoolHole(holeTexture);
            }
        }
        rule.resetHoles(holes);
        // Children are added so enableLight comes before the balls and disableLight after them,
        // with shadows below and highlights and targets above.
        addChild(enableLight);

        if (balls == null) {
            balls = new PoolBall[rule.getBallCount()];
            for (int i = 0; i < balls.length; i++) {
                balls[i] = new PoolBall(rule.getBallTexture(i));
                // A ball's id equals its array index; ball 0 is the one the AI places on a free
                // ball and whose pot skips the scene's into-hole effect.
                balls[i].id = i;
                balls[i].scale = rule.getBallRadius();
                addChild(balls[i]);
            }
        }
        addChild(disableLight);
        rule.resetBalls(balls, holes);
        if (highlights == null) {
            highlights = new StaticImageParticle(30, rule.getHighlightTexture());
            addChild(highlights);
        } else {
            highlights.clearAll();
        }
        if (targets == null) {
            targets = new StaticImageParticle(30 * 2, rule.getTargetTexture());
            addChild(targets);
        } else {
            targets.clearAll();
        }

        if (roundstate == null) {
            roundstate = rule.createRoundState();
        }
        rule.resetRoundState(roundstate);
        updateShadow();

        // / reset tick's value.
        targetVisible = false;
        bAIActived = false;
        ai = null;
    }

    /**
     * Launches the rule's click target only in the waiting state; angle uses the same units as
     * aiangle.
     */
    public void click(float strength0, float px, float py, float angle) {
        Log.d("Pool", "Clicking with strength:" + strength0 + ", angle=" + angle);
        if (this.roundstate.state == PoolRule.STATE_WAITING) {
            PoolBall cb = balls[rule.getClickTarget(roundstate)];
            float ccos = MathUtil.cos(angle), csin = MathUtil.sin(angle);
            // Sliding velocity is strength along the angle; py times strength becomes rolling
            // velocity on the same line and px gives spin, so strength 1000 with px equal to half
            // the ball radius yields w = -500.
            cb.vx = strength0 * ccos;
            cb.vy = strength0 * csin;
            py *= strength0;
            cb.rvx = py * ccos;
            cb.rvy = py * csin;
            cb.w = -strength0 * px / rule.getBallRadius();
            rule.onClick(this.roundstate, balls);
            // Volume is 0.001 per unit of strength, capped at 1, so strength 500 plays at 0.5.
            SoundManager.getInstance().playSound(3, Math.min(1, 0.001f * strength0));
        }
    }

    /**
     * Scratch quaternion shared by every instance, so rotation updates must not run concurrently.
     */
    private static Quaternion tempQuat = new Quaternion();

    /**
     * Integrates rotation and friction after the collision pass. stillMoving is set true while any
     * ball still moves, sinks or vanishes, and onRoundOver fires only on a frame where it stays
     * false.
     */
    private void updateRunning(long timeSpan) {
        // Milliseconds to seconds.
        float t = timeSpan * 0.001f;
        processRunning(t);

        boolean stillMoving = false;
        for (int i = 0; i < balls.length; i++) {
            PoolBall ball = balls[i];
            if (ball.isVisible() && ball.isAvailable) {
                // A ball sinking toward a hole center keeps the round alive.
                if (ball.inHole != null) {
                    stillMoving = true;
                }
                float vr = MathUtil.sqrt(ball.rvx * ball.rvx + ball.rvy * ball.rvy);
                // Rolling turns the ball by vr*t about the axis (rvy, -rvx, 0) perpendicular to
                // the rolling direction, skipped below speed 1; spin w then turns it about z.
                if (vr > 1) {
                    tempQuat.loadWith(vr * t, ball.rvy, -ball.rvx, 0);
                    tempQuat.mulWith(ball.quat);
                    ball.quat.copyFrom(tempQuat);
                }
                tempQuat.loadWith(ball.w * t, 0, 0, 1);
                tempQuat.mulWith(ball.quat);
                ball.quat.copyFrom(tempQuat);

                // / adjust position to available screen.
                if (ball.x < rule.getTableWidth() * (-0.5)) {
                    ball.x += rule.getTableWidth();
                }
                if (ball.y < rule.getTableHeight() * (-0.5)) {
                    ball.y += rule.getTableHeight();
                }
                if (ball.x > rule.getTableWidth() * (0.5)) {
                    ball.x -= rule.getTableWidth();
                }
                if (ball.y > rule.getTableHeight() * (0.5)) {
                    ball.y -= rule.getTableHeight();
                }

                // Friction acts on the combined contact velocity v + rv: while it exceeds what one
                // step can remove, with force 100 and t 0.02 that is 100 * 0.02 * (1 + ROLL_K),
                // about 5.16, sliding slows by force and rolling by force * ROLL_K along it;
                // otherwise rv is set to -v so the contact velocity is zero.
                float vx = ball.rvx + ball.vx, vy = ball.rvy + ball.vy;
                float v = MathUtil.sqrt(vx * vx + vy * vy);
                if (v > rule.getForce() * t * (1 + ROLL_K)) {
                    v = rule.getForce() / v;
                    vx *= v;
                    vy *= v;
                    ball.vx -= vx * t;
                    ball.vy -= vy * t;
                    ball.rvx -= vx * t * PoolTable.ROLL_K;
                    ball.rvy -= vy * t * PoolTable.ROLL_K;
                    stillMoving = true;
                } else {
                    ball.rvx = -ball.vx;
                    ball.rvy = -ball.vy;
                }

                // Spin falls linearly by force * 0.15 per second toward 0 and snaps to 0 when one
                // step would overshoot.
                if (Math.abs(ball.w) > rule.getForce() * ROLLW_FORCE_K * t) {
                    v = rule.getForce() * ROLLW_FORCE_K;
                    if (ball.w < 0) {
                        ball.w += v * t;
                    } else {
                        ball.w -= v * t;
                    }
                    stillMoving = true;
                } else {
                    ball.w = 0;
                }

                // Rolling friction moves speed from the sliding velocity into the rolling
                // velocity; once sliding speed is below one step's worth it moves over completely
                // and the ball counts as stopped.
                v = MathUtil.sqrt(ball.vx * ball.vx + ball.vy * ball.vy);
                if (v > rule.getRollForce() * t) {
                    v = rule.getRollForce() / v;
                    vx = ball.vx * v * t;
                    vy = ball.vy * v * t;
                    ball.vx -= vx;
                    ball.vy -= vy;
                    ball.rvx += vx;
                    ball.rvy += vy;
                    stillMoving = true;
                } else {
                    ball.rvx += ball.vx;
                    ball.rvy += ball.vy;
                    ball.vx = 0;
                    ball.vy = 0;
                }
                // Repeated multiplication drifts the quaternion off unit length through rounding,
                // so it is renormalized each frame.
                ball.quat.normalize();
            } else if (ball.isVisible() && !ball.isAvailable) {
                stillMoving = true;
            }
        }
        if (!stillMoving) {
            Log.d("Pool", "Stopped");
            rule.onRoundOver(roundstate, balls, holes);
        }
        updateShadow();
    }

    /**
     * Event loop over one frame: take the earliest predicted hit; if it falls after the remaining
     * time, advance everything to the frame's end, otherwise advance to the hit, resolve it and
     * repeat with the rest. Example: time 0.02 and a hit at 0.005 advance 0.005, resolve, then
     * continue with 0.015 while cached times are reduced by 0.005.
     */
    private void processRunning(float time) {
        hittype = -1;
        forceAll = true;
        float lastt = 0;
        while (true) {
            // / calculate hit time of balls.
            float nextt = getNextHitTime(forceAll, lastt);
            // Only the first pass rebuilds every cached time; later passes shift them by lastt and
            // recompute just the objects in the last event.
            forceAll = false;
            if (nextt >= time) {
                doRunning(time);
                break;
            }
            time -= nextt;

            // / this time may too small, for example: next hit time may less than 1 millisecond.
            if (nextt > 0.001f) {
                // Steps under a millisecond skip the move, but the hit is still resolved.
                doRunning(nextt);
            }
            processHit();
            lastt = nextt;
        }
    }

    /**
     * Moves every ball in play in a straight line for t seconds, first steering a ball that is
     * inside a hole toward its center.
     */
    private void doRunning(float t) {
        for (int i = 0; i < balls.length; i++) {
            PoolBall ball = balls[i];
            if (ball.isVisible() && ball.isAvailable) {
                // / if in hole.
                if (ball.inHole != null) {
                    PoolHole hole = ball.inHole;
                    float holex = hole.getX();
                    float holey = hole.getY();
                    float fx, fy, tt, tn, v, vp, pp;
                    // Unit direction from the ball to the hole center, with tt the squared
                    // distance to it.
                    fx = holex - ball.x;
                    fy = holey - ball.y;
                    tt = fx * fx + fy * fy;
                    float p = MathUtil.sqrt(tt);
                    fx = fx / p;
                    fy = fy / p;
                    tn = 0.5f * t * rule.getHoleGravity();
                    vp = ball.vx * fx + ball.vy * fy;
                    // / VelProj:
                    if (vp < 0) {
                        // // dont go out of hole.
                        ball.vx -= vp * fx;
                        ball.vy -= vp * fy;
                    }
                    v = 5;
                    // Damping by 1 - 5t, so t 0.02 keeps 90 percent, then a pull of half t times
                    // the hole gravity toward the center.
                    pp = 1 - t * v;
                    ball.vx *= pp;
                    ball.vy *= pp;
                    ball.vx += tn * fx;
                    ball.vy += tn * fy;
                    v = ball.vx * ball.vx + ball.vy * ball.vy;
                    // / squared distance travelled in this step.
                    v = v * t * t;
                    // A step that would pass the center is shrunk by the ratio of squared lengths:
                    // distance squared 4 and step squared 16 scale velocity by 0.25, so a step of
                    // 4 becomes 1.
                    if (v > tt) {
                        tt = tt / v;
                        ball.vx *= tt;
                        ball.vy *= tt;
                    }
                }
                ball.x += ball.vx * t;
                ball.y += ball.vy * t;
            }
        }
    }

    /**
     * Returns the time to the earliest event and leaves its kind and objects in hittype, hita,
     * hitb and, for blockers, hitx and hity.
     */
    private float getNextHitTime(boolean forceAll, float lasttime) {
        int i, j;
        if (forceAll) {
            // Ball pairs fill only j < i and mirror into [j][i]; a ball out of play gets 3600
            // everywhere.
            for (i = 0; i < balls.length; i++) {
                if (!balls[i].isVisible() || !balls[i].isAvailable) {
                    for (j = 0; j < i; j++) {
                        nextHitTime[0][i][j] = nextHitTime[0][j][i] = 3600;
                    }
                    for (j = 0; j < blockers.length; j++) {
                        nextHitTime[1][i][j] = 3600;
                    }
                    for (j = 0; j < holes.length; j++) {
                        nextHitTime[2][i][j] = 3600;
                    }
                    nextHitTime[3][i][0] = 3600;
                    continue;
                }
                for (j = 0; j < i; j++) {
                    if (!balls[j].isVisible() || !balls[j].isAvailable) {
                        nextHitTime[0][i][j] = nextHitTime[0][j][i] = 3600;
                    } else {
                        nextHitTime[0][i][j] = nextHitTime[0][j][i] = getNextHitTime(balls[i], balls[j]);
                    }
                }
                for (j = 0; j < blockers.length; j++) {
                    if (!blockers[j].isVisible()) {
                        nextHitTime[1][i][j] = 3600;
                    } else {
                        nextHitTime[1][i][j] = getNextHitTime(balls[i], blockers[j]);
                        nextHitTime[4][i][j] = hitx0;
                        nextHitTime[5][i][j] = hity0;
                    }
                }
                // A ball inside a hole only tests its own hole's center through slot 3; its slot 2
                // entries are neither refreshed nor scanned.
                if (balls[i].inHole != null) {
                    // / a ball already in a hole can only reach the hole's center.
                    nextHitTime[3][i][0] = getNextHitTime(balls[i], balls[i].inHole);
                } else {
                    for (j = 0; j < holes.length; j++) {
                        if (!holes[j].isVisible()) {
                            nextHitTime[2][i][j] = 3600;
                        } else {
                            nextHitTime[2][i][j] = getNextHitTime(balls[i], holes[j]);
                        }
                    }
                }
            }
        } else {
            // / decrease time.
            for (i = 0; i < balls.length; i++) {
                for (j = 0; j < i; j++) {
                    nextHitTime[0][i][j] -= lasttime;
                }
                for (j = 0; j < blockers.length; j++) {
                    nextHitTime[1][i][j] -= lasttime;
                }
                if (balls[i].inHole != null) {
                    nextHitTime[3][i][0] -= lasttime;
                } else {
                    for (j = 0; j < holes.length; j++) {
                        nextHitTime[2][i][j] -= lasttime;
                    }
                }
            }
            // The objects just hit are recomputed and the handled pair forced to 3600, so the same
            // contact cannot be picked again at once.
            if (hittype == 0) {
                // / update two balls's time.
                getNextHitTime(hita, hitb);
                getNextHitTime(hitb, hita);
                nextHitTime[0][hita][hitb] = nextHitTime[0][hitb][hita] = 3600;
            } else {
                // / else, only update one ball's time.
                getNextHitTime(hita, -1);
                // hittype doubles as the slot index: 1 blocker, 2 hole, and 3 with hitb 0 for a
                // ball's own hole.
                nextHitTime[hittype][hita][hitb] = 3600;
            }
        }

        // / find small one.
        float ret = 3600;
        for (i = 0; i < balls.length; i++) {
            for (j = 0; j < i; j++) {
                if (nextHitTime[0][i][j] < ret) {
                    ret = nextHitTime[0][i][j];
                    hittype = 0;
                    hita = i;
                    hitb = j;
                }
            }
            for (j = 0; j < blockers.length; j++) {
                if (nextHitTime[1][i][j] < ret) {
                    ret = nextHitTime[1][i][j];
                    hittype = 1;
                    hita = i;
                    hitb = j;
                    hitx = nextHitTime[4][i][j];
                    hity = nextHitTime[5][i][j];
                }
            }

            if (balls[i].inHole != null) {
                if (nextHitTime[3][i][0] < ret) {
                    ret = nextHitTime[3][i][0];
                    hittype = 3;
                    hita = i;
                    hitb = 0;
                }
            } else {
                for (j = 0; j < holes.length; j++) {
                    if (nextHitTime[2][i][j] < ret) {
                        ret = nextHitTime[2][i][j];
                        hittype = 2;
                        hita = i;
                        hitb = j;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Rebuilds every cached time for ball i. A pair whose other index equals hitb, or with a ball
     * out of play, is forced to 3600, and passing -1 excludes nothing. The pair of a ball with
     * itself has zero relative speed and so comes out as 3600.
     */
    private void getNextHitTime(int i, int hitb) {
        if (i < 0 || i >= balls.length) {
            return;
        }
        int j;
        // for i
        for (j = 0; j < balls.length; j++) {
            if (j == hitb || !balls[i].isAvailable || !balls[j].isVisible() || !balls[j].isAvailable) {
                nextHitTime[0][i][j] = nextHitTime[0][j][i] = 3600;
            } else {
                nextHitTime[0][i][j] = nextHitTime[0][j][i] = getNextHitTime(balls[i], balls[j]);
            }
        }
        for (j = 0; j < blockers.length; j++) {
            if (!blockers[j].isVisible()) {
                nextHitTime[1][i][j] = 3600;
            } else {
                nextHitTime[1][i][j] = getNextHitTime(balls[i], blockers[j]);
                nextHitTime[4][i][j] = hitx0;
                nextHitTime[5][i][j] = hity0;
            }
        }
        if (balls[i].inHole != null) {
            // / a ball already in a hole can only reach the hole's center.
            nextHitTime[3][i][0] = getNextHitTime(balls[i], balls[i].inHole);
        } else {
            for (j = 0; j < holes.length; j++) {
                if (!holes[j].isVisible()) {
                    nextHitTime[2][i][j] = 3600;
                } else {
                    nextHitTime[2][i][j] = getNextHitTime(balls[i], holes[j]);
                }
            }
        }
    }

    /**
     * The ball hits a hole when its center comes within half the hole's width; for its own hole
     * the target shrinks to 2 percent of that, and a center already within it returns 0 so the pot
     * happens at once. With width 40 the rim radius is 20 and the center radius 0.4.
     */
    private float getNextHitTime(PoolBall ball, PoolHole hole) {
        float ret;
        float x = ball.x - hole.getX(), y = ball.y - hole.getY(), vx = ball.vx, vy = ball.vy, r = hole.getWidth() * 0.5f;
        if (hole == ball.inHole) {
            if (x * x + y * y <= r * r * 0.0004f) {
                ret = 0;
            } else {
                r *= 0.02f;
                ret = workout(x, y, vx, vy, r);
            }
        } else {
            ret = workout(x, y, vx, vy, r);
        }
        return ret;
    }

    /**
     * Takes the earliest of three candidates: the ball's edge reaching either endpoint (a circle
     * of the ball's radius round it), or the point of the ball nearest the segment crossing the
     * segment; hitx0/hity0 receive that candidate's contact point.
     */
    private float getNextHitTime(PoolBall ball, PoolBlocker blocker) {
        float blockerx0 = blocker.getX0(), blockery0 = blocker.getY0(), blockerx1 = blocker.getX1(), blockery1 = blocker
                .getY1();

        // / calc p0,p1's time.
        float ret = workout(ball.x - blockerx0, ball.y - blockery0, ball.vx, ball.vy, ball.scale);
        float r1;
        hitx0 = blockerx0;
        hity0 = blockery0;
        r1 = workout(ball.x - blockerx1, ball.y - blockery1, ball.vx, ball.vy, ball.scale);
        if (r1 < ret) {
            ret = r1;
            hitx0 = blockerx1;
            hity0 = blockery1;
        }

        // / calc p2's time.
        float dx, dy, t, nx, ny, tx, ty;
        dx = blockerx1 - blockerx0;
        dy = blockery1 - blockery0;
        t = MathUtil.sqrt(dx * dx + dy * dy);
        nx = dx / t;
        ny = dy / t;
        tx = ny * ball.scale;
        ty = -nx * ball.scale;
        // The perpendicular offset is flipped to the side the ball moves toward, so the leading
        // point of the ball is the one tested.
        if (ball.vx * tx + ball.vy * ty < 0) {
            tx = -tx;
            ty = -ty;
        }
        float p2x, p2y;
        p2x = ball.x + tx;
        p2y = ball.y + ty;
        r1 = workout(blockerx0 - p2x, blockery0 - p2y, nx, ny, ball.vx, ball.vy, t);
        if (r1 < ret) {
            ret = r1;
            // Contact on the segment is that leading point advanced by velocity times the hit
            // time.
            hitx0 = ball.vx * r1 + p2x;
            hity0 = ball.vy * r1 + p2y;
        }

        return ret;
    }

    /**
     * Time at which a point starting at the origin with velocity (vx, vy) crosses the segment from
     * (-x0, -y0) along unit direction (dx, dy) for length t; parallel motion, a time not above
     * zero or a crossing off the segment give 3600.
     */
    private float workout(float x0, float y0, float dx, float dy, float vx, float vy, float t) {
        float ret;
        float a, minusb;
        a = dy * vx - dx * vy;
        minusb = x0 * dy - y0 * dx;
        if (Math.abs(a) < 0.001) {
            return 3600;
        }
        ret = minusb / a;
        if (ret > 0) {
            x0 = -x0 + ret * vx;
            y0 = -y0 + ret * vy;
            a = x0 * dx + y0 * dy;
            if (0 <= a && a <= t) {
                return ret;
            }
        }
        return 3600;
    }

    /**
     * Returns the smaller root, the first touch. Example: x 10, y 0, vx -5, vy 0, r 2 give a 25,
     * minusb 100, c 96, delta 400, so t = (100 - 20) / 50 = 1.6, and 10 - 5 * 1.6 = 2.
     */
    private float workout(float x, float y, float vx, float vy, float r) {
        // / ret=t > 0.
        // / x,y = relative position of the two objects
        // / vx,vy = relative velocity of the two objects
        // / r = hit distance

        // / we should find out t in: (at)^2+(bt)^2=r^2,(t>0)
        // it will be: (x+vx*t)^2+(y+vy*t)^2=r^2.
        // => (vx^2+vy^2)t^2+2(vx*x+vy*y)t+(x^2+y^2-r^2)=0
        // => at^2-bt+c=0,b=-2*(vx*x+vy*y),c=x^2+y^2-r^2,
        float t = 0;

        float a = vx * vx + vy * vy, minusb = -2 * (x * vx + y * vy), c = x * x + y * y - r * r, delta;

        if (a < 0.001f) {
            // / same speed.
            t = 3600;
        } else if (c <= 0.001f && minusb > 0.0f) {
            // / already touching and approaching.
            t = 0;
        } else {
            delta = minusb * minusb - 4f * a * c;
            if (delta <= 0.001f) {
                // / separated.
                t = 3600;
            } else {
                t = (minusb - MathUtil.sqrt(delta)) / (2 * a);
                if (t <= 0.001f) {
                    // / separated.
                    t = 3600;
                }
            }
        }
        return t;
    }

    private float getNextHitTime(PoolBall ball, PoolBall other) {
        // / x,y = ball1's position relative to ball2
        // / vx,vy = ball1's v-ball2's v.
        // / r = ball1's radius+ball2's radius
        float x = ball.x - other.x, y = ball.y - other.y, vx = ball.vx - other.vx, vy = ball.vy - other.vy;
        float r = ball.scale + other.scale;

        return workout(x, y, vx, vy, r);
    }

    /**
     * Applies the earliest event; the rule hears about ball and blocker hits after the velocities
     * change, while a ball entering a hole only starts sinking and is reported when it reaches the
     * center.
     */
    private void processHit() {
        if (hittype == 0) {
            doHit(balls[hita], balls[hitb]);
            rule.onHitBall(this.roundstate, hita, hitb, balls);
        } else if (hittype == 1) {
            doHit(balls[hita], blockers[hitb]);
            rule.onHitBlocker(this.roundstate, hita, hitb, balls, blockers);
        } else if (hittype == 2) {
            doHit(balls[hita], holes[hitb]);
        } else if (hittype == 3) {
            onPotBall(balls[hita], balls[hita].inHole);
        }
    }

    /**
     * From here doRunning pulls the ball toward this hole's center and the next-hit search tests
     * only that center.
     */
    private void doHit(PoolBall ball, PoolHole hole) {
        ball.inHole = hole;
    }

    /**
     * Snaps the ball to the hole center and takes it out of play; parentLayer must be a GameScene
     * or the casts throw. The scene hears of a pot only when the rule returns true, and gets the
     * into-hole effect with the current combo for every ball but ball 0.
     */
    private void onPotBall(PoolBall ball, PoolHole hole) {
        ball.x = hole.getX();
        ball.y = hole.getY();
        ball.isAvailable = false;
        ball.reset();
        ball.prepareDisappear();
        SoundManager.getInstance().playSound(2);
        if (rule.onPotBall(roundstate, ball.id, balls, hole)) {
            ((GameScene) parentLayer).onPotBall(roundstate.currentPlayer, ball);
        }
        if (ball.id != 0) {
            ((GameScene) parentLayer).onBallIntoHole(roundstate.combo, ball.x, ball.y);
        }
    }

    /**
     * Bounces a ball off the blocker point saved in hitx/hity, using the normal from that point to
     * the ball center; a ball already moving away is left untouched.
     */
    private void doHit(PoolBall ball, PoolBlocker blocker) {
        float dx, dy, len, vn;
        dx = ball.x - hitx;
        dy = ball.y - hity;
        len = MathUtil.sqrt(dx * dx + dy * dy);
        dx = dx / len;
        dy = dy / len;// N
        vn = ball.vx * dx + ball.vy * dy;
        if (vn < 0) {
            SoundManager.getInstance().playSound(1, Math.min(-0.0001f * vn, 1));
            // Reflects the normal component: vx -100 against normal (1, 0) gives vn -100, then 200
            // is added and vx becomes 100.
            vn *= -2;
            ball.vx += dx * vn;
            ball.vy += dy * vn;

            // Spin converts into sideways velocity, capped in size at blocker.force, and the
            // converted amount is taken back off w.
            len = ball.w * rule.getBallRadius();
            if (Math.abs(len) >= blocker.force) {
                if (len > 0) {
                    len = blocker.force;
                } else {
                    len = -blocker.force;
                }
            }
            ball.vx -= len * dy;
            ball.vy += len * dx;
            ball.w -= len * ROLL_K / rule.getBallRadius();
            // After the spin kick the velocity keeps 80 percent, so that 100 ends at 80, spin is
            // halved and rolling velocity becomes half of its difference from the new velocity.
            ball.vx *= BLOCK_HIT_LOST;
            ball.vy *= BLOCK_HIT_LOST;
            ball.w = ball.w / 2;
            ball.rvx = (ball.rvx - ball.vx) / 2;
            ball.rvy = (ball.rvy - ball.vy) / 2;
        }
    }

    /**
     * Equal-mass bounce: normal speeds 100 and 0 give dv 100, leaving the first ball still along
     * the normal and the second at 100, with tangential parts and spin unchanged; volume is 0.001
     * times dv, capped at 1.
     */
    private void doHit(PoolBall ball, PoolBall ball1) {
        // / exchange the velocity components along the line of centers.
        float dx, dy, len, v0, v1, dv;
        dx = ball1.x - ball.x;
        dy = ball1.y - ball.y;
        len = dx * dx + dy * dy;
        len = MathUtil.sqrt(len);
        dx = dx / len;
        dy = dy / len;// N
        v0 = ball.vx * dx + ball.vy * dy;
        v1 = ball1.vx * dx + ball1.vy * dy;
        dv = v0 - v1;
        SoundManager.getInstance().playSound(0, Math.min(0.001f * dv, 1));
        ball.vx -= dv * dx;
        ball.vy -= dv * dy;
        ball1.vx += dv * dx;
        ball1.vy += dv * dy;
    }

    /**
     * Distance along the aim ray from the click target to the nearest blocker or ball in play; it
     * starts at table height plus width, which is returned when nothing is hit, and distances
     * below 1 are ignored, which also drops the 0 that the helpers use for a miss.
     */
    public float calcAimTarget(float angle) {
        float ret;
        int tar = rule.getClickTarget(roundstate);
        PoolBall ball = balls[tar];
        ret = rule.getTableHeight() + rule.getTableWidth();

        float r;
        float rcos = MathUtil.cos(angle), rsin = MathUtil.sin(angle);
        lastAimBallIndex = -1;

        // / check with blockers.
        for (int i = 0; i < blockers.length; i++) {
            if (blockers[i].isVisible()) {
                r = calcAimTargetWith(ball, blockers[i], angle, rcos, rsin);
                if (r < ret && r >= 1) {
                    ret = r;
                    lastAimBallIndex = -1;
                }
            }
        }

        // / check with all balls.
        for (int i = 0; i < balls.length; i++) {
            // Balls are tested after blockers, so a nearer ball overrides a blocker and sets
            // lastAimBallIndex.
            if (i != tar && balls[i].isAvailable) {
                r = calcAimTargetWith(ball, balls[i], angle, rcos, rsin);
                if (r < ret && r >= 1) {
                    ret = r;
                    lastAimBallIndex = i;
                }
            }
        }

        return ret;
    }

    public int getLastAimBallIndex() {
        return lastAimBallIndex;
    }

    private float calcAimTargetWith(PoolBall ball, PoolBall target, float angel, float cos, float sin) {
        float dx, dy, r;
        dx = target.x - ball.x;
        dy = target.y - ball.y;

        // / center line.
        r = ball.scale + target.scale;

        return calcAimTargetWith(cos, sin, dx, dy, r);
    }

    /**
     * try to calc target: assume start point is (0,0)
     */
    private float calcAimTargetWith(float cos, float sin, float dx, float dy, float r) {
        // / (x-dx)^2+(y-dy)^2=R^2 ,x=r*cos,y=r*sin
        // / (r*cos-dx)^2+(r*sin-dy)^2=R^2
        // / ar^2+br+c=0,t=(r*cos*dx+r*sin*dy)>=0
        // / a=1.
        // / b=-2*(cos*dx+sin*dy),if b>0,then answers r=0
        // / c=dx^2+dy^2-R^2
        if (dx * cos + dy * sin < 0) {
            return 0;
        }
        float a, b, c, delta;
        a = cos * cos + sin * sin;
        b = 2 * (dx * cos + dy * sin);
        c = dx * dx + dy * dy - r * r;
        delta = b * b - 4 * a * c;
        if (delta < 0) {
            return 0;
        }
        return (b - MathUtil.sqrt(delta)) / (2 * a);
    }

    /**
     * Mirrors the blocker hit test for an aim ray: both endpoints as circles of the ball's radius,
     * then the ball's two side points at plus and minus one radius against the segment; segments
     * shorter than 1 skip the side test, and the table-size ceiling is returned when nothing hits.
     */
    private float calcAimTargetWith(PoolBall ball, PoolBlocker blocker, float angel, float cos, float sin) {
        float ret;
        float blockerx0 = blocker.getX0(), blockery0 = blocker.getY0(), blockerx1 = blocker.getX1(), blockery1 = blocker
                .getY1();
        float r, r1;
        ret = rule.getTableHeight() + rule.getTableWidth();

        // / calc the target start at p0,p1.
        r = calcAimTargetWith(cos, sin, blockerx0 - ball.x, blockery0 - ball.y, ball.scale);
        if (r >= 1) {
            ret = Math.min(ret, r);
        }
        r = calcAimTargetWith(cos, sin, blockerx1 - ball.x, blockery1 - ball.y, ball.scale);
        if (r >= 1) {
            ret = Math.min(ret, r);
        }

        // / calc the target start at p2.
        float dx, dy, t, nx, ny, tx, ty;
        dx = blockerx1 - blockerx0;
        dy = blockery1 - blockery0;
        t = MathUtil.sqrt(dx * dx + dy * dy);
        if (t < 1) {
            return ret;
        }
        nx = dx / t;
        ny = dy / t;
        tx = ny * ball.scale;
        ty = -nx * ball.scale;

        float p1x, p1y, p2x, p2y;
        p1x = ball.x - tx;
        p1y = ball.y - ty;
        p2x = ball.x + tx;
        p2y = ball.y + ty;

        r = calcAimTargetWith(blockerx0 - p1x, blockery0 - p1y, nx, ny, cos, sin, t);
        r1 = calcAimTargetWith(blockerx0 - p2x, blockery0 - p2y, nx, ny, cos, sin, t);
        if (r >= 1) {
            ret = Math.min(ret, r);
        }
        if (r1 >= 1) {
            ret = Math.min(ret, r1);
        }
        return ret;
    }

    /**
     * try to get target in (cos,sin) with direction(dx,dy)start with point(x0,y0).
     */
    private float calcAimTargetWith(float x0, float y0, float dx, float dy, float cos, float sin, float len) {
        // / dr*cos=x0+dx*t
        // / dr*sin=y0+dy*t ,0<t<len,dr>0
        // / <=>y0*dx-x0*dy=(sin*dx-cos*dy)dr
        float ret;
        float a, minusb;
        a = dy * cos - dx * sin;
        minusb = x0 * dy - y0 * dx;
        if (Math.abs(a) < 0.001) {
            return 0;
        }
        ret = minusb / a;
        if (ret > 0) {
            x0 = -x0 + ret * cos;
            y0 = -y0 + ret * sin;
            a = x0 * dx + y0 * dy;
            if (a < 0 || a > len) {
                return 0;
            }
        }
        return ret;
    }

    /**
     * Render-queue marker placed before the balls: turns on culling, texturing and one light, and
     * binds BallSprite's buffers, with the vertex buffer also serving as the normal array.
     */
    private DrawableObject enableLight = new DrawableObject() {
        public void tick(long timespan) {
        }

        public void commit(Engine engine, RenderQueueManager qm) {
            qm.add(this, null);
        }

        public void releaseData(Object data) {
        }

        public void render(GL10 gl, Object data) {
            gl.glEnable(2884); // GL_CULL_FACE
            gl.glCullFace(1028); // GL_FRONT
            gl.glFrontFace(2304); // GL_CW
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(2896); // GL_LIGHTING
            gl.glEnable(GL10.GL_LIGHT0);
            gl.glLightf4(GL10.GL_LIGHT0, 4608, 0.5f, 0.5f, 0.5f, 1.0f); // ambient
            gl.glLightf4(GL10.GL_LIGHT0, 4609, 1.0f, 1.0f, 1.0f, 1.0f); // diffuse
            gl.glEnableClientState(32885); // GL_NORMAL_ARRAY
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, BallSprite.texcoordBuffer);
            gl.glNormalPointer(GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
        }

        public void render(GL20 gl, Object data) {
        }
    };
    /**
     * Marker placed after the balls that switches off the normal array, lighting and culling
     * enabled for them; the GL20 path does nothing.
     */
    private DrawableObject disableLight = new DrawableObject() {
        public void tick(long timespan) {
        }

        public void commit(Engine engine, RenderQueueManager qm) {
            qm.add(this, null);
        }

        public void releaseData(Object data) {
        }

        public void render(GL10 gl, Object data) {
            gl.glDisableClientState(32885); // GL_NORMAL_ARRAY
            gl.glDisable(2896); // GL_LIGHTING
            gl.glDisable(2884); // GL_CULL_FACE
        }

        public void render(GL20 gl, Object data) {
        }
    };

    /**
     * Puts the balls back, lets the rule start a match, refreshes shadows and drops any AI shot in
     * progress.
     */
    public void newMatch() {
        rule.resetBalls(balls, holes);
        rule.newMatch(this.roundstate, balls, holes);
        updateShadow();
        bAIActived = false;
    }

    /**
     * Called each frame while the AI plays; the first call runs startAI, and later calls advance
     * the state machine by timeSpan.
     */
    public void tickAI(long timeSpan) {
        if (bAIActived == false) {
            startAI();
        } else {
            float ft = timeSpan * 0.001f;
            switch (ai_state) {
                case AI_STATE_THINKING:
                    ai_restTime -= timeSpan;
                    if (ai_restTime < 0) {
                        // A free ball is placed before aiming.
                        if (this.roundstate.state == PoolRule.STATE_FREEBALL) {
                            ai_state = AI_STATE_PUTTING;
                        } else {
                            ai_state = AI_STATE_AIMING;
                        }
                    }
                    break;
                case AI_STATE_AIMING:
                    float diff = getAngleDiff(ai.getAngle(), aiangle);
                    float absdiff = Math.abs(diff);
                    float t;
                    // Beyond 11 degrees the aim turns at 150 per second, jumping to 10 degrees
                    // short once a frame covers that gap: diff 40 needs (40 - 10) / 150 = 0.2
                    // seconds.
                    if (absdiff > 11) {
                        // / over 10 degrees.
                        t = (absdiff - 10) / 150f;
                        if (t < ft) {
                            // / set directly.
                            aiangle = ai.getAngle() - diff / absdiff * 10;
                        } else {
                            aiangle += (diff / absdiff) * 150 * ft;
                        }
                    } else if (absdiff > 1) {
                        // 1 degree, decrease into 25% time.
                        if (ft > 0.25f) {
                            ft = 0.25f;
                        }
                        // Between 1 and 11 degrees the remaining difference shrinks to (1 - 2ft)
                        // of itself, with ft capped at 0.25 so at most half is covered: diff 5 and
                        // ft 0.016 leave 4.84.
                        aiangle = ai.getAngle() - (1f - 2 * ft) * diff;
                    } else if (absdiff > 0.1f) {
                        aiangle += ((diff < 0) ? -0.02f : 0.02f);
                    } else {
                        ai_restTime -= timeSpan;
                        if (ai_restTime < 0) {
                            // / set directly.
                            aiangle = ai.getAngle();
                            ai_state = AI_STATE_POWERING;
                        } else {
                            aiangle = ai.getAngle();
                        }
                    }
                    break;
                case AI_STATE_POWERING:
                    // Strength rises by the rule's maximum per second until it reaches the plan's,
                    // then the shot fires without spin and the AI resets so a later call starts
                    // fresh.
                    if (aistrength < ai.getStrength()) {
                        aistrength += rule.getMaxStrength() * ft;
                    } else {
                        click(aistrength, 0, 0, aiangle);
                        bAIActived = false;
                        ai = null;
                    }
                    break;
                case AI_STATE_PUTTING:
                    float tarx = ai.getTarX(), tary = ai.getTarY();
                    PoolBall tar = balls[0];

                    t = MathUtil.sqrt((tarx - tar.x) * (tarx - tar.x) + (tary - tar.y) * (tary - tar.y));
                    // Ball 0 slides toward the chosen spot at one unit per millisecond and is
                    // snapped there once a frame would reach it.
                    float dr = timeSpan * 1f;
                    if (t < dr) {
                        ai_state = AI_STATE_AIMING;
                        tar.x = tarx;
                        tar.y = tary;
                        putFreeball();
                    } else {
                        dr = dr / t;
                        tar.x += (tarx - tar.x) * dr;
                        tar.y += (tary - tar.y) * dr;
                    }
                    // Outside the running state updateRunning does not move the shadow and
                    // highlight, so they are kept on the moving ball here.
                    if (tar.shadow == null) {
                        tar.shadow = shadows.alloc();
                        tar.shadow.radiusx = tar.shadow.radiusy = tar.scale * 1.25f;
                    }
                    if (tar.highlight == null) {
                        tar.highlight = highlights.alloc();
                        tar.highlight.radiusx = tar.highlight.radiusy = tar.scale;
                        tar.highlight.alpha = 0.8f;
                    }
                    tar.shadow.x = tar.x + tar.scale * 0.2f;
                    tar.shadow.y = tar.y + tar.scale * 0.25f;
                    tar.highlight.x = tar.x;
                    tar.highlight.y = tar.y;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wraps a difference into -180 to 180 for inputs within one turn: 350 and 10 give 340, which
     * becomes -20.
     */
    private static float getAngleDiff(float angle, float angle2) {
        float ret;
        ret = angle - angle2;
        if (ret < -180) {
            ret += 360;
        }
        if (ret > 180) {
            ret -= 360;
        }
        return ret;
    }

    /**
     * The rule supplies the AI, which plans a placement in the free-ball state and a shot
     * otherwise before 500 ms of thinking.
     */
    private void startAI() {
        bAIActived = true;
        ai = rule.getAI();
        if (roundstate.state == PoolRule.STATE_FREEBALL) {
            ai.thinkFreeball(this.roundstate, balls, blockers, holes);
        } else {
            ai.think(this.roundstate, balls, blockers, holes);
        }
        ai_state = AI_STATE_THINKING;
        ai_restTime = 500;
        aistrength = 0;
    }

    /**
     * Ends free-ball placement: the round waits for a shot and the rule is told ball 0 was placed.
     */
    public void putFreeball() {
        this.roundstate.state = PoolRule.STATE_WAITING;
        rule.onPutFreeball(roundstate, balls, 0);
    }
}
