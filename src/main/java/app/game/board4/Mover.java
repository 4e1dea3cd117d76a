/*
 * Moves a point, the camera, along a track that TrackLoader loads, bouncing it off the track's
 * segments and off circles around each segment's end point. moveTo sets a distance and an angle.
 * Each step call then traces that distance as straight legs held in MoverState, reflecting at the
 * nearest hit, shrinking the distance and checking whether the camera has reached the end point.
 * All state is static and shared with MoverState. init must run after TrackLoader.loadTrack and
 * before step, and MoverState's segments and Bearing fields must already be set.
 */
package app.game.board4;

import app.mathutil.EvtaNex;
import app.mathutil.TrigTable;
import app.economy.CommandQueue;
import app.economy.ServiceConfig;
import app.economy.bearing.Bearing;
import app.geometry2.Point2D;
import app.client.core.game.minigame.level3.sprite.Sprite;

public final class Mover
{
    // limiares de distância e velocidade
    private static int distanceLimit = 0x7AE;
    /**
     * 216268 in decimal; once remaining is at or below this, step checks whether the camera has
     * arrived.
     */
    private static int travelLimit = 0x34CCC;
    /**
     * Amount taken off remaining per unit of elapsed time, 98 in decimal.
     */
    private static int decayRate = 0x62;
    /**
     * Arrival radius in whole coordinate units, 24 in decimal, compared squared against whole-unit
     * distances.
     */
    private static int proximity = 0x18;
    //booleano para evitar divisão dupla por 2 na config
    private static boolean halved = false;
    //coordenada da câmera do jogo
    private static Point2D cameraPos;
    //coordenada final/alvo da câmera
    private static Point2D endPoint;
    //offset calculado da câmera em relação ao centro
    private static Point2D cameraOffset;
    //pontos auxiliares e scratch de coordenadas
    private static Point2D scratch;
    private static Point2D scratchB;
    //bearing para cálculo direcional
    private static Bearing bearing;
    //flag indicando movimento em execução
    private static boolean moving;
    //flag indicando que o percurso terminou
    private static boolean finished;
    //restante de distância para percorrer
    private static int remaining;
    //ângulo atual de direção
    private static int heading;
    //flag para levar a câmera ao fim do trajeto a cada passo
    private static boolean recenterArmed;
    
    // getters
    public static int getHeading()
    {
        // Set only by init, by moveTo, or by step when a bounce leaves the path at a new angle.
        return heading;
    }
    
    // offset da câmera em relação ao centro da tela
    public static Point2D getCameraOffset()
    {
        // Drops the 16-bit fraction and adds back half the sprite size that TrackLoader
        // subtracted, giving screen coordinates. For example, x = 10 << 16 with Sprite.width 240
        // gives 130. The returned object is shared and is overwritten by the next call to any of
        // the offset methods.
        cameraOffset.x = (cameraPos.x >> 16) + Sprite.width / 2;
        cameraOffset.y = (cameraPos.y >> 16) + Sprite.height / 2;
        return cameraOffset;
    }
    
    // offset da câmera relativo a outro ponto
    public static Point2D getCameraOffsetFrom(Point2D point2d1)
    {
        // Same as getCameraOffset but relative to point2d1. It writes into the same shared object.
        cameraOffset.x = (cameraPos.x >> 16) + Sprite.width / 2 - point2d1.x;
        cameraOffset.y = (cameraPos.y >> 16) + Sprite.height / 2 - point2d1.y;
        return cameraOffset;
    }
    
    //inicialização estática
    public static void init() // inicializa as posições da câmera e reseta o estado
    {
        // The guard makes repeated init calls halve the limits only once per run.
        if(!halved)
        {
            halved = true;
            // TrackLoader halves the track coordinates under the same flag, so the thresholds are
            // halved to keep them in scale.
            if(ServiceConfig.paused)
            {
                distanceLimit /= 2;
                travelLimit /= 2;
                decayRate /= 2;
                proximity /= 2;
            }
        }
        // Points are 16.16 coordinates relative to the screen centre, as loadTrack stores them, so
        // loadTrack must have run first.
        cameraPos = new Point2D(TrackLoader.getStartPoint()); // ponto inicial da pista
        endPoint = new Point2D(TrackLoader.getEndPoint()); // ponto final da pista
        cameraOffset = new Point2D();
        scratch = new Point2D();
        scratchB = new Point2D();
        moving = false;
        bearing = new Bearing();
        finished = false;
        remaining = 0;
        heading = 0;
        // With recenter disarmed, step computes paths but does not move the camera until
        // armRecenter(true) is called.
        recenterArmed = false;
    }
    
    // avança um passo do movimento, refletindo nos segmentos da pista e nos círculos em volta dos seus pontos finais
    public static void step(int elapsed)
    {
        //posição da câmera no caminho atual
        int camX = cameraPos.x;
        int camY = cameraPos.y;
        //distância restante a mover e ângulo desejado
        int left = remaining;
        int head = heading;

        // scrollfrom starts at the current heading, so a step with no bounce leaves the heading
        // unchanged.
        MoverState.scrollfrom = head;
        MoverState.carrier.setOrigin(camX, camY);
        // The first leg starts at the camera and is as long as the whole remaining distance.
        MoverState.carrier.setDistance(left);
        Bearing carrier = MoverState.carrier;
        MoverState.carrier.setAngle(head);
        MoverState.heading = 0;
        // Each pass handles one straight leg. The loop ends when a leg has no hit, because its
        // distance is set to 0, or when a bounce leaves no distance.
        while(left > 0)
        {
            // -1 means no hit found yet. segHit and scratchHit record whether the nearest hit is a
            // segment or an end-point circle, and which one.
            int bestDist = -1;
            int segHit = -1;
            int scratchHit = -1;
            // Reused for the circle hits of every segment in this pass. They are read only when
            // the current segment produced roots.
            Point2D bestG1 = new Point2D();
            Point2D bestG2 = new Point2D();
            for(int seg = 0; seg < MoverState.segments.length; seg++)
            {
                // The segment's normal: its angle turned by 90 degrees.
                int angle = (MoverState.segments[seg].angle + 90) % 360;
                MoverState.segments[seg].updateOffset();
                Point2D offset = MoverState.segments[seg].offset; //offset do segmento
                Point2D point2d = new Point2D(offset);
                // Collision tests use the segment moved by its offset, written into the shared
                // MoverState.target. The circle test below uses the unshifted target.
                MoverState.target.setOrigin(MoverState.segments[seg].getOrigin().x + point2d.x, MoverState.segments[seg].getOrigin().y + point2d.y);
                MoverState.target.setTarget(MoverState.segments[seg].getTarget().x + point2d.x, MoverState.segments[seg].getTarget().y + point2d.y);
                Bearing targetBearing = MoverState.target; // segmento atual
                Point2D segStart = targetBearing.getOrigin();  // ponto inicial
                Point2D segEnd = targetBearing.getTarget(); //ponto final
                Point2D hit1;
                //limites mínimos e máximos do segmento atual
                int lineMinX = segStart.x >= segEnd.x ? segEnd.x : segStart.x;
                int lineMaxX = segStart.x <= segEnd.x ? segEnd.x : segStart.x;
                int lineMinY = segStart.y >= segEnd.y ? segEnd.y : segStart.y;
                int lineMaxY = segStart.y <= segEnd.y ? segEnd.y : segStart.y;
                //limites do trajeto
                int minX = carrier.origin.x >= carrier.target.x ? carrier.target.x : carrier.origin.x; 
                int maxX = carrier.origin.x <= carrier.target.x ? carrier.target.x : carrier.origin.x;
                int minY = carrier.origin.y >= carrier.target.y ? carrier.target.y : carrier.origin.y;
                int maxY = carrier.origin.y <= carrier.target.y ? carrier.target.y : carrier.origin.y;
                
                //verifica sobreposição entre o trajeto e o segmento
                if(lineMaxX < minX || lineMinX > maxX || lineMaxY < minY || lineMinY > maxY) // sem sobreposição
                {
                    hit1 = null;
                } else
                {
                    //vetores direção
                    int moverDx = carrier.target.x - carrier.origin.x;
                    int moverDy = carrier.target.y - carrier.origin.y;
                    int segDx = segEnd.x - segStart.x;
                    int segDy = segEnd.y - segStart.y;
                    //vetores curtos: cálculo direto em 16.16
                    if((Math.abs(moverDx >> 16) + Math.abs(segDx >> 16) + Math.abs(moverDy >> 16) + Math.abs(segDy >> 16)) < 32)
                    {
                        // Cross product of the two directions; 0 means the lines are parallel.
                        int discriminant = EvtaNex.mul(-segDx, moverDy) + 
                                           EvtaNex.mul(moverDx, segDy);
                        if(discriminant != 0)
                        {
                            // t1 is the position along the segment and t2 the position along the
                            // leg, both in 16.16, where 65536 is the far end.
                            int t1 = EvtaNex.div(EvtaNex.mul(-moverDy, carrier.origin.x - segStart.x) + 
                                                   EvtaNex.mul(moverDx, carrier.origin.y - segStart.y), 
                                                   discriminant); 
                            int t2 = EvtaNex.div(EvtaNex.mul(segDx, carrier.origin.y - segStart.y) - 
                                                   EvtaNex.mul(segDy, carrier.origin.x - segStart.x), 
                                                   discriminant);
                            // The lines cross within both pieces only when both parameters lie in
                            // 0..65536.
                            if(t1 < 0 || t1 > 65536 || t2 < 0 || t2 > 65536)
                            {
                                hit1 = null; //interseção fora do segmento
                            } else
                            {
                                hit1 = new Point2D(
                                    carrier.origin.x + EvtaNex.mul(t2, moverDx), 
                                    carrier.origin.y + EvtaNex.mul(t2, moverDy)
                                ); //ponto de interseção
                            }
                        } else
                        {
                            hit1 = null; //paralelos, sem interseção
                        }
                    } else
                    {
                        //vetores longos: coordenadas reduzidas para evitar overflow
                        int carrierOrigX = carrier.origin.x >> 4;
                        int carrierOrigY = carrier.origin.y >> 4;
                        int carrierTargX = carrier.target.x >> 4;
                        int carrierTargY = carrier.target.y >> 4;
                        int segOrigX = segStart.x >> 4;
                        int segOrigY = segStart.y >> 4;
                        int segTargX = segEnd.x >> 4;
                        int segTargY = segEnd.y >> 4;
                        int dx = carrierTargX - carrierOrigX;
                        int dy = carrierTargY - carrierOrigY;
                        int sdx = segTargX - segOrigX;
                        int sdy = segTargY - segOrigY;
                        int disc = EvtaNex.mul(-sdx, dy) + 
                                   EvtaNex.mul(dx, sdy);
                        if(disc != 0)
                        {
                            int t1 = EvtaNex.div(EvtaNex.mul(-dy, carrierOrigX - segOrigX) + 
                                                   EvtaNex.mul(dx, carrierOrigY - segOrigY), 
                                                   disc); 
                            int t2 = EvtaNex.div(EvtaNex.mul(sdx, carrierOrigY - segOrigY) - 
                                                   EvtaNex.mul(sdy, carrierOrigX - segOrigX), 
                                                   disc); 
                            if(t1 < 0 || t1 > 65536 || t2 < 0 || t2 > 65536)
                            {
                                hit1 = null;
                            } else
                            {
                                //interseção de volta à escala original
                                hit1 = new Point2D(
                                        carrier.origin.x + EvtaNex.mul(t2 << 4, dx), 
                                        carrier.origin.y + EvtaNex.mul(t2 << 4, dy));
                            }
                        } else
                        {
                            hit1 = null;
                        }
                    }
                }
                if(hit1 != null)
                {
                    // Both angles are folded into 0..359 and their difference into 0..180. For
                    // example, normal 180 and leg 45 give 135, so the hit counts. Normal 180 and
                    // leg 200 give 20, so it is ignored, which makes a segment block movement from
                    // one side only.
                    int diff = angle % 360;
                    if(diff < 0)
                    {
                        diff += 360;  // normaliza ângulo positivo
                    }
                    int ref = carrier.angle % 360;
                    if(ref < 0)
                    {
                        ref += 360;
                    }
                    diff = (ref - diff) % 360;
                    if(diff < 0) //diferença entre os ângulos
                    {
                        diff += 360;
                    }
                    if(diff > 180) // ajuste simétrico do ângulo
                    {
                        diff = 360 - diff;
                    }
                    if(diff >= 90) // só conta se o trajeto vai contra o segmento
                    {
                        int camX_1 = carrier.getOrigin().x;
                        int camY_1 = carrier.getOrigin().y;
                        int dist = EvtaNex.magnitude(
                           hit1.x - camX_1, 
                           hit1.y - camY_1
                        ); // distância até a interseção
                        // Keeps the hit nearest the leg's origin over all segments and circles.
                        // scratchHit is reset so the bounce uses the segment's normal.
                        if(dist < bestDist || bestDist < 0) // guarda a mais próxima
                        {
                            bestDist = dist;
                            segHit = seg;
                            scratchHit = -1;
                            MoverState.cursor.x = hit1.x;
                            MoverState.cursor.y = hit1.y;
                        }
                    }
                }
                //interseção com o círculo em volta do ponto final do segmento
                Point2D segmentEnd = MoverState.segments[seg].getTarget();
                // Shifting by 15 gives half-unit coordinates, so the radius of 16 below is 8 whole
                // units. This keeps the squared terms small.
                int ox = carrier.origin.x >> 15;
                int oy = carrier.origin.y >> 15;
                int tx = carrier.target.x >> 15;
                int ty = carrier.target.y >> 15;
                int ex = segmentEnd.x >> 15;
                int ey = segmentEnd.y >> 15;
                long a = (int)tx - ox;
                long b = ty - oy;
                // Solves |O + pD - E|² = r² for p, with c = |D|², d = 2·D·(O - E), a constant of
                // |O - E|² - 16², and e as the discriminant.
                long c = (a * a + b * b); // coeficientes da equação quadrática
                long d = 2L * (a * (ox - ex) + b * (oy - ey));
                long e = d * d - 2L * 2L * c * ((long)(ex * ex + ey * ey) + (ox * ox + oy * oy) - (ey * oy + ox * ex) * 2 - 16 * 16L); 
                int count;
                // A zero-length leg (c = 0) or a negative discriminant means the leg misses the
                // circle.
                if(Math.abs(c) > 0L && e >= 0L)
                {
                    long delta = EvtaNex.integerSqrt(e << 16) >> 16;     
                    // The roots are scaled by 65536 so they are 16.16 positions along the leg,
                    // like t2.
                    int p1 = (int)((65536L * (-d + delta)) / (2L * c));
                    int p2 = (int)((65536L * (-d - delta)) / (2L * c)); 
                    count = 0;
                    // Only roots within the leg count. The first valid one fills bestG1, and a
                    // second one fills bestG2.
                    if(p1 <= 65536 && p1 >= 0)
                    {
                        bestG1.x = carrier.origin.x + EvtaNex.mul(p1, carrier.target.x - carrier.origin.x);
                        bestG1.y = carrier.origin.y + EvtaNex.mul(p1, carrier.target.y - carrier.origin.y);
                        count++;
                    }
                    if(p2 <= 65536 && p2 >= 0)
                    {
                        if(count > 0)
                        {
                            bestG2.x = carrier.origin.x + EvtaNex.mul(p2, carrier.target.x - carrier.origin.x);
                            bestG2.y = carrier.origin.y + EvtaNex.mul(p2, carrier.target.y - carrier.origin.y);
                        } else
                        {
                            bestG1.x = carrier.origin.x + EvtaNex.mul(p2, carrier.target.x - carrier.origin.x);
                            bestG1.y = carrier.origin.y + EvtaNex.mul(p2, carrier.target.y - carrier.origin.y);
                        }
                        count++;
                    }
                } else //nenhuma interseção com o círculo
                {
                    count = 0;
                }
                if(count > 0)
                {
                    int camX_2 = carrier.getOrigin().x;
                    int camY_2 = carrier.getOrigin().y;
                    int d1 = EvtaNex.magnitude(bestG1.x - camX_2, bestG1.y - camY_2);
                    // A circle point at distance 0 or 1 from the leg's origin is not counted, so
                    // the point the leg leaves from does not stop it at once.
                    if(d1 > 1)
                    {
                        // seleção do ponto mais próximo
                        if(count > 1)
                        {
                            int d2 = EvtaNex.magnitude(
                               camX_2 - bestG2.x, 
                               camY_2 - bestG2.y
                            );
                            if(d2 < d1) // usar o segundo ponto
                            {
                                bestG1.x = bestG2.x;
                                bestG1.y = bestG2.y;
                                d1 = d2;
                            }
                        }
                        // A circle hit replaces an earlier hit only when it is strictly nearer.
                        // Ties keep the earlier one.
                        if(d1 < bestDist || bestDist < 0)
                        {
                            bestDist = d1;
                            segHit = -1;
                            scratchHit = seg;
                            MoverState.cursor.x = bestG1.x;
                            MoverState.cursor.y = bestG1.y;
                        }
                    }
                }
            }
            boolean bounced = false;
            if(bestDist >= 0)
            {
                bounced = true;
                //recua o cursor para fora da sobreposição
                int extraDist = 65536;
                int reverse = (carrier.angle + 180) % 360;
                MoverState.cursor.x += TrigTable.sinTable[reverse];
                MoverState.cursor.y += TrigTable.cosTable[reverse];
                bestDist -= extraDist;
                int newAngle;
                if(scratchHit >= 0)
                {
                    Point2D point2d2 = MoverState.segments[scratchHit].getTarget();
                    newAngle = Bearing.angleBetween(
                        point2d2.x - MoverState.cursor.x, 
                        point2d2.y - MoverState.cursor.y
                    ); // ângulo até o centro do círculo
                } else
                {
                    // At a segment, the bounce reflects about the segment's normal. At a circle,
                    // it reflects about the direction from the hit point to the circle's centre.
                    newAngle = (MoverState.segments[segHit].angle + 90) % 360; // ângulo base do segmento
                }
                // Reflects the reversed direction about the normal: 2·normal - reverse. For
                // example, leg 45 and normal 180 give reverse 225, and (180 - 225)·2 + 225 = 135.
                newAngle = ((newAngle - reverse) * 2 + reverse) % 360; // reflexão
                MoverState.guide.setOrigin(MoverState.cursor.x, MoverState.cursor.y);
                MoverState.guide.setAngle(newAngle);
                // The leg continues for whatever remains after the hit. For example, a distance of
                // 655360 with a hit at 262144 gives bestDist 196608 and a next leg of 458752.
                MoverState.guide.setDistance(carrier.distance - bestDist);
            }
            int newDistance;
            int newAngle;
            if(bounced)
            {
                // The next leg starts at the backed-off hit point, and its angle becomes the
                // candidate new heading.
                Point2D guideTarget = MoverState.guide.getOrigin();
                newDistance = MoverState.guide.distance;
                newAngle = MoverState.guide.angle;
                MoverState.scrollfrom = newAngle;
                MoverState.carrier.setOrigin(guideTarget.x, guideTarget.y);
            } else
            {
                // With no hit, the leg runs to its end, and a distance of 0 ends the loop.
                Point2D point2d3 = MoverState.carrier.getTarget(); // sem colisão: vai até o fim do trajeto
                MoverState.carrier.setOrigin(point2d3.x, point2d3.y);
                newAngle = head;
                newDistance = 0;
            }
            MoverState.carrier.setDistance(newDistance);
            MoverState.carrier.setAngle(newAngle);
            left = newDistance;
        }
        carrier = MoverState.carrier;
        int newHeading = MoverState.scrollfrom;
        // The heading changes only through a bounce. The command is posted just once per step, for
        // the final angle.
        if(newHeading != heading)
        {
            CommandQueue.post(1328);
            heading = newHeading;
        }
        // The camera jumps to the end of the last leg only while recenter is armed.
        if(recenterArmed)
        {
            cameraPos.x = carrier.getTarget().x;
            cameraPos.y = carrier.getTarget().y;
        }
        // remaining acts as speed: every step retraces this length and then shrinks it. For
        // example, 216268 with elapsed 33 loses 98·33 = 3234.
        remaining = Math.max(0, remaining - decayRate * elapsed); // reduz a distância restante
        // Below 1966 the move stops outright and recenter is disarmed.
        if(remaining < distanceLimit) // abaixo do limite: para
        {
             moving = false;
             remaining = 0;
             recenterArmed = false;
        }
        if(remaining <= travelLimit) // lento o bastante para checar a chegada
        {
            Point2D point2d4 = cameraPos;
            int diffX = (point2d4.x - endPoint.x) >> 16;
            int diffY = (point2d4.y - endPoint.y) >> 16;
            // Compares whole-unit distances. An offset of (15, 15) gives 450 < 576 and arrives,
            // while (20, 15) gives 625 and does not.
            if(diffX * diffX + diffY * diffY < proximity * proximity) // dentro do raio de chegada
            {
                CommandQueue.post(1329);
                // On arrival the camera snaps exactly onto the end point, and finished stays true
                // until init runs again.
                cameraPos.x = endPoint.x;
                cameraPos.y = endPoint.y;
                moving = false;
                finished = true;
                remaining = 0;
            }
        }
    }
    
    // inicia um movimento com distância e ângulo
    public static void moveTo(int distance, int angle)
    {
        // A distance of zero or less is ignored, leaving moving, remaining and heading unchanged.
        if(distance > 0)
        {
            moving = true;
            remaining = distance;
            // -90 becomes 270, -360 becomes 0 and 450 becomes 90.
            int normalized = angle < 0 ? (360 - (-angle % 360)) % 360 : angle % 360;
            heading = normalized;

            // comando conforme o tamanho da distância
            if(remaining > BoardLoop.zoomMax / 2)
            {
                // Posted for distances above half of BoardLoop.zoomMax.
                CommandQueue.post(1330);
            } else
            if(remaining > BoardLoop.zoomMax / 4)
            {
                // Posted for distances above a quarter and up to half of zoomMax.
                CommandQueue.post(1332);
            } else
            {
                // Posted for distances of a quarter of zoomMax or less, the same command a heading
                // change posts in step.
                CommandQueue.post(1328);
            }
        }
    }
    
    public static void armRecenter(boolean flag)
    {
        // While true, each step moves the camera along its computed path. step clears it when the
        // move stops.
        recenterArmed = flag;
    }
    
    public static boolean isFinished() // indica se chegou ao ponto final
    {
        return finished;
    }
    
    public static int snapToTrack() // ângulo da câmera até o ponto final
    {
        // Reuses the shared bearing and returns its angle field once origin and target are set.
        bearing.setOrigin(cameraPos.x, cameraPos.y);
        bearing.setTarget(endPoint.x, endPoint.y);
        return bearing.angle;
    }
    
    public static Point2D getOffsetFromTarget(Point2D point2d) // offset do ponto final relativo a outro ponto
    {
        // Like getCameraOffsetFrom but for the end point. It also writes into the shared
        // cameraOffset.
        cameraOffset.x = (endPoint.x >> 16) + Sprite.width / 2 - point2d.x;
        cameraOffset.y = (endPoint.y >> 16) + Sprite.height / 2 - point2d.y;
        return cameraOffset;
    }
    
    public static void reset() // libera as referências
    {
        // After reset, init must run again before step or any offset getter.
        cameraPos = null;
        endPoint = null;
        cameraOffset = null;
        scratch = null;
        scratchB = null;
        bearing = null;
    }
    
    //getters helpers
    public static boolean isMoving()
    {
        return moving;
    }
    
    public static int getRemaining()
    {
        // Both the current speed and the length that the next step traces.
        return remaining;
    }
}
