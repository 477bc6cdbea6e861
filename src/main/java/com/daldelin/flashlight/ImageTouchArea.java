package com.daldelin.flashlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Hit test that tells whether a touch lands on a non-transparent pixel of the bitmap shown in an
 * ImageView.
 */
class ImageTouchArea {

    Bitmap map;
    Context context;
    ImageView imageView;

    private int color = Color.BLACK;

    /**
     * Constructor armazena todos os parametros inseridos na classe
     * @param context
     * @param imageView
     */
    public ImageTouchArea(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
        // The drawable must be a BitmapDrawable at construction, or this cast throws
        // ClassCastException. The bitmap is read once, so a later drawable change is not seen
        // here.
        this.map = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /**
     * isTouchArea determina se o evento está apontando para uma área não transparente da imagem
     * @param event
     * @return Boolean
     */
    public boolean isTouchArea(MotionEvent event) {
        boolean contains = false;
        //pega pontos
        float[] points = getPoints(event);
        //coordenadas formatadas pro imageview
        int x = (int) points[0];
        // The int cast truncates toward zero, so -0.5 becomes 0 and passes the range check below.
        int y = (int) points[1];

        try {
            //formata coordenadas para caso ocorra alguma situação diferente com a imageview
            if(x < map.getWidth() && y < map.getHeight() && x >= 0 && y >= 0) {
                // Color.TRANSPARENT is 0, so only a fully zero pixel is outside; any other value,
                // even faint alpha, counts as a hit.
                if(map.getPixel(x, y) != Color.TRANSPARENT)
                    contains = true;
            }
        } catch (Exception ex) {
        }
        // Points off the bitmap, and any exception during the check, yield false.
        return contains;
    }

    /**
     * getPoints retorna um array com as coordenadas inseridas no evento formatadas para a imageview
     * @param event
     * @return float[]
     */
    private float[] getPoints(MotionEvent event) {
        //Vamos pegar o ponto exato em que tocamos a imagem.
        Matrix inverse = new Matrix();
        //Inverte a mátriz que representa a transformação que está ocorrendo no drawable do imageview.
        imageView.getImageMatrix().invert(inverse);

        //Agora pegaremos os pontos (x,y) para traduzirmos com a matris inversa
        float[] touchPoint = new float[] {event.getX(), event.getY()};

        //Agora hora de traduzir a imagem
        inverse.mapPoints(touchPoint);

        // Result is in bitmap pixels. If the image matrix cannot be inverted, inverse stays
        // identity and the view coordinates pass through unchanged.
        return touchPoint;
    }

}
