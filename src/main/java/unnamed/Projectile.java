/*
 * Moves a point in fixed-point arithmetic from an origin toward a target at a fixed speed per
 * step. The setters convert whole pixels with FixedMath.fromInt. step adds one displacement to x
 * and y, which start at zero. getX and getY add that accumulated displacement to the origin and
 * convert back. The heading depends only on origin and target, so each step adds the same offset,
 * and no step stops at the target.
 */
package unnamed;

public final class Projectile {
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    private int speed;
    private int dx;
    private int dy;
    private int x;
    private int y;

    public final void setOrigin(int x, int y) {
        startX = FixedMath.fromInt(x);
        startY = FixedMath.fromInt(y);
    }

    public final void setTarget(int x, int y) {
        targetX = FixedMath.fromInt(x);
        targetY = FixedMath.fromInt(y);
    }

    public final void setSpeed(int value) {
        speed = FixedMath.fromInt(value);
    }

    /**
     * The angle comes from the absolute deltas, so it lies between 0 and 90 degrees; the quadrant
     * supplies the signs. Origin (0,0) with target (10,0) gives dx=-10, dy=0, quadrant 1, and x
     * grows by speed*cos(0) toward the target. A vertical case such as dx=0, dy<0 uses quadrant 0,
     * where cos(90) makes the x term zero.
     */
    public final void step() {
        dx = startX - targetX;
        dy = startY - targetY;

        // quadrant of the start point relative to the target
        int quadrant;
        if (dx == 0 && dy > 0) {
            quadrant = 2;
        } else if (dx == 0 && dy < 0) {
            quadrant = 0;
        } else if (dx < 0 && dy == 0) {
            quadrant = 1;
        } else if (dx > 0 && dy == 0) {
            quadrant = 0;
        } else if (dx == 0 && dy == 0) {
            quadrant = 0;
        } else if (dx < 0 && dy > 0) {
            quadrant = 3;
        } else if (dx > 0 && dy > 0) {
            quadrant = 2;
        } else if (dx < 0 && dy < 0) {
            quadrant = 1;
        } else if (dx > 0 && dy < 0) {
            quadrant = 0;
        } else {
            quadrant = -1;
        }

        int alpha = Math.abs(FixedMath.atan2(Math.abs(dy), Math.abs(dx)));
        int offsetX = FixedMath.multiply(speed, FixedMath.cos(alpha));
        int offsetY = FixedMath.multiply(speed, FixedMath.sin(alpha));

        switch (quadrant) {
            case 0: {
                x -= offsetX;
                y += offsetY;
                break;
            }
            case 1: {
                x += offsetX;
                y += offsetY;
                break;
            }
            case 2: {
                x -= offsetX;
                y -= offsetY;
                break;
            }
            case 3: {
                x += offsetX;
                y -= offsetY;
                break;
            }
        }
    }

    public final int getX() {
        return FixedMath.toInt(startX + x);
    }

    public final int getY() {
        return FixedMath.toInt(startY + y);
    }
}
