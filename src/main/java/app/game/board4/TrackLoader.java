package app.game.board4;

import app.storage2.AssetArchive;
import app.economy.ServiceConfig;
import app.economy.bearing.Bearing;
import app.geometry2.Point2D;
import app.client.core.game.minigame.level3.sprite.Sprite;

/**
 * Loads a track's start point, end point and a closed loop of path points from the asset archive.
 */
public final class TrackLoader
 {    
     // entradas do arquivo de assets de cada pista
    private static short trackTable[] = { -27663, -23662, -19533, -15532, -11403, -7402, -3273, 728, 4857, -31531, -27404, -23401, -19274, -15279, -11152, -7149, -3022, 1501 };
     
     // pontos inicial e final e pontos do caminho
    private static Point2D startPoint;
    private static Point2D endPoint;
    private static int[] points;
    private static int pointCount;
    
    // segmento auxiliar reutilizado em getSegment
     private static Bearing segment;
     
     // índice da pista carregada
    private static int trackId;
     
    public static int getPointCount() {
        return pointCount;
    }

     // retorna o segmento entre o ponto index1 e o seguinte (o último fecha com o primeiro)
    public static Bearing getSegment(int index1)
    {
        // coordenadas relativas ao centro
        int index2 = points[index1 * 2 + 0] - Sprite.width / 2;
        int index3 = points[index1 * 2 + 1] - Sprite.height / 2;
        // próximo ponto
        int offsetX;
        int offsetY;
        
        // index1 must be in 0..pointCount-1. The last index pairs with point 0, which closes the
        // loop.
        if(index1 != pointCount - 1)
        {
            offsetX = points[index1 * 2 + 2] - Sprite.width / 2;
            offsetY = points[index1 * 2 + 3] - Sprite.height / 2;
        } else
        // último ponto: fecha com o primeiro
        {
            offsetX = points[0] - Sprite.width / 2;
            offsetY = points[1] - Sprite.height / 2;
        }
        // atualiza o segmento em 16.16
        segment.setOriginAndTarget(index2 << 16, index3 << 16, offsetX << 16, offsetY << 16);
        // One Bearing is reused, so the next call changes the returned segment. loadTrack must run
        // first.
        return segment;
    }

    public static Point2D getStartPoint() {
        return startPoint;
    }

    /**
     * trackIndex must be 0..17, one per table entry. An entry holds a count, start x and y, end x
     * and y, then count minus 2 point pairs. A count of 10 gives 8 points and 16 ints.
     */
    public static void loadTrack(int trackIndex) {
        // seleciona o asset da pista
        AssetArchive.selectEntry(trackTable[trackIndex]);
        int totalPoints = AssetArchive.readInt();
        // The count includes the start and end points.
        totalPoints -= 2;
        startPoint = new Point2D(AssetArchive.readInt(), AssetArchive.readInt());
        endPoint = new Point2D(AssetArchive.readInt(), AssetArchive.readInt());
        points = new int[totalPoints * 2];
        int index;
        int point1;
        int point2;
        for(index = 0; index < totalPoints; index++)
        {
            point1 = AssetArchive.readInt();
            point2 = AssetArchive.readInt();
            points[index * 2 + 0] = point1;
            points[index * 2 + 1] = point2;
        }
        // Integer division halves the raw coordinates, rounding toward zero.
        if(ServiceConfig.paused)
        {
            startPoint.x /= 2;
            startPoint.y /= 2;
            endPoint.x /= 2;
            endPoint.y /= 2;
            for(int index4 = 0; index4 < points.length; index4++)
            {
                points[index4] /= 2;
            }
        }
        // All reads must happen before the archive is released.
        AssetArchive.release();
        TrackLoader.trackId = trackIndex;
        segment = new Bearing();
        TrackLoader.pointCount = points.length / 2;
        // converte para 16.16 relativo ao centro
        startPoint.x = (startPoint.x - Sprite.width / 2) << 16;
        startPoint.y = (startPoint.y - Sprite.height / 2) << 16;
        endPoint.x = (endPoint.x - Sprite.width / 2) << 16;
        endPoint.y = (endPoint.y - Sprite.height / 2) << 16;
    }

    public static void reset() {
        points = null;
        segment = null;
        startPoint = null;
        endPoint = null;
    }

    public static Point2D getEndPoint() {
        return endPoint;
    }
}
