package app.game.board4;

import app.economy.bearing.Bearing;
import app.geometry2.Point2D;

/**
 * State shared across the passes of Mover.step; every field must be assigned before step runs.
 */
public final class MoverState
{
    // ponto de colisão mais próximo
    static Point2D cursor;
    static int heading;
    // trajeto do passo atual
    static Bearing carrier;
    // trajeto refletido após uma colisão
    static Bearing guide;
    // segmentos da pista
    static Bearing[] segments;
    // segmento atual deslocado pelo seu offset
    static Bearing target;
    // ângulo resultante do passo
    static int scrollfrom;
}
