/*
 * Finds four square registration marks on a label in camera frames, straightens the area between
 * them, and reads a Code 128 barcode from its upper-left part. When the decoded text equals the
 * "envio" extra, it saves a scaled PNG of the straightened area named after the "guid" extra and
 * returns the file path and the code. onCameraFrame runs on the camera thread and calls
 * procesaMat, which starts a worker running buscaMarcas on a cloned frame. buscaMarcas checks
 * image quality, collects square contours, sorts them into corners, validates them with
 * calculaAngulos, rebuilds one missing corner and warps the label with recortaMat. It then starts
 * a second thread for buscaCodigoBarras. The boolean flags, corner points, matClone, subArea,
 * barcode and imagen are shared by the camera thread, both workers and the UI thread.
 */
package com.bravodex.dinapaqreparto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravodex.dinapaqimpreparto.R;
import com.bravodex.dinapaqreparto.entidades.SincDocCap;
import com.bravodex.dinapaqreparto.layouts.MyJavaCameraView;
import com.bravodex.dinapaqreparto.utils.Configuracion;
import com.bravodex.dinapaqreparto.utils.LogManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class CapturaSelloActivity extends DinaActivity implements CameraBridgeViewBase.CvCameraViewListener2 {

    /**
     * Bitmap of the straightened label: built on the UI thread after a matching code and handed to
     * generaImagen. matToBitmap also writes it.
     */
    private Bitmap bmpTemp;

    /**
     * Target width for crops 2600 px or wider; the height keeps the aspect ratio, e.g. 3000x1500
     * becomes 2000x1000.
     */
    public static int scaleSource = 2000;
    public static int thresholdMax = 255;
    public static int thresholdMin = 110;

    /**
     * Number of distinct corners holding a mark (0 to 4); calculaAngulos can lower it when it
     * discards a corner.
     */
    int contadorMarcas = 0;
    /**
     * Each flag stays true while its corner lacks a mark; buscaMarcas resets all four per search,
     * and calculaAngulos sets one back to true to have that corner reconstructed.
     */
    boolean boFaltaTL = true;
    boolean boFaltaTR = true;
    boolean boFaltaBL = true;
    boolean boFaltaBR = true;

    /**
     * True while a worker runs buscaMarcas; procesaMat starts no new search while it is set.
     */
    private boolean boBuscandoMarcas = false;
    /**
     * Set from calculaAngulos; once true, procesaMat launches no more mark searches until
     * buscaCodigoBarras clears it after a wrong or unreadable code.
     */
    private boolean boMarcasEncontadas = false;
    /**
     * The first flag keeps a second barcode thread from starting while one runs; the second blocks
     * any further reads after a match.
     */
    private boolean boBuscandoCodigo = false;
    private boolean boCodigoCorrecto = false;

    /**
     * strEnvio is the text the barcode must equal exactly; strGuid is the base name of the saved
     * image file.
     */
    private String strEnvio;
    private String strGuid;

    private MyJavaCameraView mOpenCvCameraView;

    private ImageView iv_flash_camara;
    private RelativeLayout layout_progreso_codigo;
    private TextView tv_progress_codigo;
    private TextView tv_progress_marcas;

    private ProgressBar pb_marcas;
    private ProgressBar pb_codigo;

    /**
     * Last mark-search thread; procesaMat uses null versus non-null to alternate between starting
     * a search and clearing the finished one.
     */
    private Thread hilo;

    /**
     * matOriginal is the current RGBA frame, replaced per frame and returned for display; matClone
     * is the cropped, possibly resized view of the worker's copy that the later steps read.
     */
    private Mat matOriginal;
    private Mat matClone;

    /**
     * Last file written by generaImagen or creaImagenLog; set to null when writing fails, and
     * deleted on back or when the irregular-seal button is pressed.
     */
    private File imagen;

    /**
     * Perspective-corrected label from the latest successful search, read by the barcode thread
     * and then by the UI thread; barcode holds the last decoded text.
     */
    public Mat subArea = null;
    public String barcode = "";

    private Scalar colorGrid = new Scalar(0, 255, 30); // verde
    private Scalar colorGridError = new Scalar(0, 30, 255);

    /**
     * Corners of the label: TL is the top-left pixel of the top-left mark, TR the top-right of its
     * mark, BL the bottom-left and BR the bottom-right, so the four enclose the marks' outer
     * edges.
     */
    public Point TL = null;
    public Point TR = null;
    public Point BL = null;
    public Point BR = null;


    /**
     * Reads the "envio" and "guid" extras (getExtras must not be null), wires the buttons, and
     * shows the example layout instead of the camera unless the stored setting hides it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogManager.getInstance().logInfo("Abriendo CapturaSelloActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captura_sello);
        setActivity(this);
        setConfiguracion(new Configuracion(this));

        // Both results start false so the first frames trigger a mark search and no code is taken
        // as matched.
        boCodigoCorrecto = false;
        boMarcasEncontadas = false;

        strEnvio = getIntent().getExtras().getString("envio");
        strGuid = getIntent().getExtras().getString("guid");
        LogManager.getInstance().logInfo("Buscando marcas de " + strEnvio);

        iv_flash_camara = findViewById(R.id.iv_flash_camara);
        layout_progreso_codigo = findViewById(R.id.layout_progreso_codigo);
        tv_progress_codigo = (TextView) findViewById(R.id.tv_progress_codigo);
        tv_progress_marcas = (TextView) findViewById(R.id.tv_progress_marcas);
        pb_marcas = (ProgressBar) findViewById(R.id.pb_marcas);
        pb_codigo = (ProgressBar) findViewById(R.id.pb_codigo);

        CheckBox ch = findViewById(R.id.ch_oculta_ayuda);
        ch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is stored at once, so the example screen is skipped the next
                // time this activity opens.
                getConfiguracion().setOcultaSugerenciaSello(((CheckBox) findViewById(R.id.ch_oculta_ayuda)).isChecked());
            }
        });

        ImageView iv = findViewById(R.id.iv_pantalla_etiqueta);
        iv.setImageResource(R.drawable.pantalla_etiqueta);

        mOpenCvCameraView = (MyJavaCameraView) findViewById(R.id.captura_sello_activity_jsv);
        mOpenCvCameraView.setCvCameraViewListener(this);

        // While the example layout is shown the camera view is GONE, and switchFlash then leaves
        // the flash untouched.
        if (!getConfiguracion().isOcultaSugerenciaSello()) {
            findViewById(R.id.layout_sello_ejemplo).setVisibility(View.VISIBLE);
            mOpenCvCameraView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_sello_ejemplo).setVisibility(View.GONE);
            mOpenCvCameraView.setVisibility(View.VISIBLE);
        }

        ch.setChecked(getConfiguracion().isOcultaSugerenciaSello());

        mOpenCvCameraView.setFocusable(true);
        mOpenCvCameraView.setFocusableInTouchMode(true);

        findViewById(R.id.iv_sello_irregular).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSelloIrregular(v);
            }
        });
        findViewById(R.id.iv_flash_camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSwitchFlash(v);
            }
        });
        findViewById(R.id.iv_ayuda_camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMuestraAyuda(v);
            }
        });
        findViewById(R.id.entendido).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOcultaAyuda(v);
            }
        });
    }


    /**
     * Disabling the view stops frame delivery, so no new mark search starts while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.disableView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is enabled only when the OpenCV native library loads; otherwise no frames
        // arrive and nothing is searched.
        if (!OpenCVLoader.initDebug()) {
            LogManager.getInstance().logInfo("Libreria OpenCV no encontrada.");
        } else {
            LogManager.getInstance().logInfo("Libreria OpenCV encontrada.");
            mOpenCvCameraView.setCameraPermissionGranted();
            mOpenCvCameraView.enableView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.disableView();
        }
    }

    /**
     * Removes a file already written for this capture; only a failed delete is logged.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        LogManager.getInstance().logInfo("Cancelando captura marcas " + strEnvio + " " + strGuid);

        if (imagen != null && imagen.exists()) {
            if (imagen.delete()) {
            } else {
                LogManager.getInstance().logInfo("Captura no borrada");
            }
        }
    }

    /**
     * Requests a preview resolution equal to the real display size, then applies the stored flash
     * setting.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {

        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getRealSize(size);
        mOpenCvCameraView.setResolution(size.x, size.y);

        switchFlash();
    }

    @Override
    public void onCameraViewStopped() {
        // Releases the last frame and crop once frames stop; the worker may still hold matClone.
        if (matOriginal != null) {
            matOriginal.release();
        }
        if (matClone != null) {
            matClone.release();
        }
    }

    //esta funcion se ejecuta por cada frame que emite la camara del telefono
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        matOriginal = inputFrame.rgba();

        // La cantidad de pixeles a recortar para que quede un rectangulo es
        // (ancho - altura x proporcion) / 2
        int area_ancho = (int) (matOriginal.height() * 1.9);
        // Example: a 2400x1080 frame gives area_ancho 2052 and a 174 px margin per side; at
        // 1920x1080, 2052 exceeds the width and nothing is masked.
        if (matOriginal.width() > area_ancho) {
            int area_margen_lateral = (matOriginal.width() - area_ancho) / 2;
            // Los laterales que van a estar ocultos los oscurecemos en negro
            Imgproc.rectangle(matOriginal, new Point(0, 0), new Point(area_margen_lateral, matOriginal.height()), new Scalar(0, 0, 0), -5);
            // Negative thickness fills the rectangles, so the blackened strips match the columns
            // buscaMarcas crops away.
            Imgproc.rectangle(matOriginal, new Point(matOriginal.width() - area_margen_lateral, 0), new Point(matOriginal.width(), matOriginal.height()), new Scalar(0, 0, 0), -5);
        }

        // Errors are logged so the frame is still returned and the preview keeps running.
        try {
            procesaMat();
        } catch (Exception ex) {
            LogManager.getInstance().logError("Error al procesar la mat " + ex.getMessage(), ex);
        }

        return matOriginal;
    }

    /**
     * Runs on the camera thread. The worker clears boBuscandoMarcas but leaves hilo set. The next
     * idle frame takes the else branch, dropping the thread and requesting garbage collection, and
     * the frame after that starts a new search. At most one mark search runs at a time.
     */
    private void procesaMat() {
        if(!boBuscandoMarcas && !boMarcasEncontadas) {
            if (hilo == null) {
                boBuscandoMarcas = true;
                // The worker gets its own copy, taken on the camera thread before it starts,
                // because matOriginal is replaced on every frame.
                final Mat matCopia = matOriginal.clone();
                hilo = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        buscaMarcas(matCopia);
                        boBuscandoMarcas = false;
                    }
                });
                hilo.start();
            } else {
                hilo = null;
                Runtime.getRuntime().gc();
            }
        }
    }

    /**
     * Adds the squared L2 norms of the 16-bit horizontal and vertical Sobel gradients, divides by
     * the pixel count to get the mean gradient energy, and returns its inverse. The 1e-6 term
     * avoids division by zero on a flat image. Sharper images give smaller values: a mean energy
     * of 20000 returns 0.00005, under the 0.00006 limit, while anything under about 16667 counts
     * as blurry.
     */
    private float calcBlurriness(Mat imagen) {
        Mat Gx = new Mat();
        Mat Gy = new Mat();
        Imgproc.Sobel(imagen, Gx, CvType.CV_16S, 1, 0);
        Imgproc.Sobel(imagen, Gy, CvType.CV_16S, 0, 1);
        double normGx = Core.norm(Gx);
        double normGy = Core.norm(Gy);
        double sumSq = normGx * normGx + normGy * normGy;
        return (float) (1.0 / (sumSq / imagen.size().area() + 1e-6));
    }

    /**
     * Works on matClone: gray, scaled to 500 px wide, checked first for overexposure, then
     * equalized and measured for blur. True means skip this frame; any exception also returns
     * true.
     */
    private boolean esImagenBorrosaOQuemada() {
        boolean bo = false;

        try {
            //Una imagen borrosa o muy brilante no produce un buen resultado
            //No tiene sentido seguir procesando estas imagenes
            double blurValue = 0;
            Mat tmp = new Mat();

            Imgproc.cvtColor(matClone, tmp, Imgproc.COLOR_BGR2GRAY);
            // The height keeps the aspect ratio, e.g. a 2000x1000 crop becomes 500x250.
            Imgproc.resize(tmp, tmp,  new Size(500, matClone.height()*500/matClone.width()), 1, 1, Imgproc.INTER_CUBIC);

            bo = estaQuemada(tmp);

            if (!bo) {
                //Equalizamos la imagen para ajustar el contraste
                Imgproc.equalizeHist(tmp, tmp);
                blurValue = calcBlurriness(tmp);

                // The warning is posted only when the label doesn't already show it.
                if (blurValue > 0.00006) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!tv_progress_marcas.getText().toString().
                                    contains(getResources().getString(R.string.imagen_borrosa))) {
                                tv_progress_marcas.setTextColor(getResources().getColor(R.color.rojo));
                                tv_progress_marcas.setText(getResources().getString(R.string.imagen_borrosa));
                            }
                        }
                    });
                }

                bo = blurValue > 0.00006;

                tmp.release();
            }
        } catch (Exception ex) {
            LogManager.getInstance().logError("Error  " + ex.getMessage(), ex);
            bo = true;
        }

        return bo;
    }

    /**
     * Builds a 4-bin histogram over [0,256), 64 levels per bin, and calls the image burned when
     * the three lower bins together hold less than a quarter of the top bin. Example: 500x250 =
     * 125000 pixels with 101000 in the top bin leaves 24000 below, and 24000 < 25250 means burned.
     */
    private boolean estaQuemada(Mat imagen) {
        List<Mat> list_matrices = new LinkedList<Mat>();
        list_matrices.add(imagen);

        Mat histograma = new Mat();
        MatOfFloat ranges = new MatOfFloat(0f, 256f);
        MatOfInt histSize = new MatOfInt(4);
        Imgproc.calcHist(list_matrices, new MatOfInt(0), new Mat(), histograma, histSize, ranges);

        // Obtenemos el resumen del histograma
        // Si la agrupación de los 3 primeros 'cuadros' vale menos que la cuarta parte del último 'cuadro'
        // la imagen está 'quemada'
        boolean bo = (histograma.get(0, 0)[0] + histograma.get(0+1, 0)[0] + histograma.get(0+2, 0)[0])  < ((histograma.get(0+ 3, 0)[0])/4);

        return bo;

    }

    /**
     * Runs on the worker. It uses the same 1.9 crop as the masking in onCameraFrame, so only the
     * unmasked part is analysed. Every failure path returns with boMarcasEncontadas still false,
     * so a later frame tries again.
     */
    private void buscaMarcas(Mat matTemp) {

        try {

            //PASO 1 --------------
            //multiplicando la altura por 1.9 obtenemos un marco que recorta los lados de la imagen logrando un rectangulo
            int ancho_final = (int) (matTemp.height() * 1.9);

            // Example: 2400x1080 gives a 174 px margin and a 2052x1080 matClone; submat shares
            // pixel memory with matTemp.
            if (matTemp.width() > ancho_final) {
                int area_margen_lateral = (matTemp.width() - ancho_final) / 2;
                matClone = matTemp.submat(0, matTemp.height(), area_margen_lateral, matTemp.width() - area_margen_lateral);
            } else {
                matClone = matTemp.submat(0, matTemp.height(), 0, matTemp.width());
            }

            // Clears the previous search's results so stale corners or an old crop are not reused.
            subArea = null;
            barcode = null;
            TL = null;
            TR = null;
            BL = null;
            BR = null;

            Size sz = matClone.size();

            // Only crops 2600 px or wider are scaled down; narrower ones are analysed at full
            // size.
            if (sz.width >= 2600) {
                int newWidth = scaleSource;
                int newHeight = (int) (sz.height * newWidth / sz.width);
                Imgproc.resize(matClone, matClone, new Size(newWidth, newHeight), 1, 1, Imgproc.INTER_CUBIC);
            }

            //Antes de comenzar. Nos aseguramos que la imagen es optima
            if (!esImagenBorrosaOQuemada()) {
                //avisamos de que se estan buscando las marcas
                if (!tv_progress_marcas.getText().equals(getResources().getString(R.string.buscando_marcas))) {
                    // The label text is read on this worker thread, and the change is posted to
                    // the UI thread only when it differs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_progress_marcas.setTextColor(getResources().getColor(R.color.rojo));
                            tv_progress_marcas.setText(getResources().getString(R.string.buscando_marcas));
                        }
                    });
                }

                //PASO 2 --------------
                //vamos a buscar los cuadrados de la foto y asumir que son las marcas de la etiqueta
                Mat grayMat = new Mat();

                // 1.- convertir la imagen en escala de grises
                Imgproc.cvtColor(matClone, grayMat, Imgproc.COLOR_BGR2GRAY);

                //El umbral adaptivo calcula el umbral para regiones pequeñas de la imagen,
                //por lo tanto, obtiene diferentes umbrales para diferentes regiones de la misma imagen
                //y da mejores resultados para imágenes con iluminación variable.
                // convertir escala de grises en binaria con blanco y negro puros
                Imgproc.adaptiveThreshold(grayMat, grayMat, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 99, 15);

                //matriz para guardar los contornos de la imagen
                List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
                //matriz para obtener las relaciones jerarquicas de los contornos
                Mat hierarchy = new Mat();

                //Buscamos los contornos de la imagen en escala de grises
                Imgproc.findContours(grayMat, contours, hierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);

                // Marks are expected to be 2% to 5% of the crop width, e.g. 40 to 100 px on a 2000
                // px crop.
                int tamano_max = (int) (matClone.width() * 0.05);
                int tamano_min = (int) (matClone.width() * 0.02);

                // rects keeps the accepted squares for corner sorting; listaPuntos gathers all
                // their contour points for the enclosing box.
                List<Rect> rects = new ArrayList<Rect>();
                List<Point> listaPuntos = new ArrayList<Point>();

                //Recorremos todos los contornos encontrados
                for (int contourIdx = 0; contourIdx < contours.size(); contourIdx++) {

                    //Solo se usan los contornos que no contienen otros contornos.
                    //Se asume que estos están relacionados con alguna de las marcas de la etiqueta
                    int c = (int) hierarchy.get(0, contourIdx)[2];

                    // RETR_TREE hierarchy entries are [next, previous, first child, parent]; a
                    // first child of -1 keeps only innermost contours.
                    if (c == -1) {

                        MatOfPoint contour = contours.get(contourIdx);
                        Rect rect = Imgproc.boundingRect(contour);

                        //calcular la relación de aspecto para asegurarse de que la forma encontrada sea un cuadrado
                        float proporcion_lineal = (float) rect.width / (float) rect.height;
                        // Both ratios must fall in [0.9, 1.1]: a 50x54 box gives 0.926 and 1.08
                        // and passes, while 50x56 gives 0.893 and is rejected.
                        float proporcion_lineal_inversa = (float) rect.height / (float) rect.width;

                        //el tamaño es cercano al tamaño aproximado de una marca de la etiqueta
                        if (rect.width >= tamano_min && rect.height <= tamano_max) {

                            //si la proporción está entre 0.9 y 1.1, se considera un cuadrado
                            if (!(proporcion_lineal > 1.1 || proporcion_lineal < 0.9)) {
                                if (!(proporcion_lineal_inversa > 1.1 || proporcion_lineal_inversa < 0.9)) {
                                    rects.add(rect);
                                    listaPuntos.addAll(Arrays.asList(contour.toArray()));
                                    Imgproc.rectangle(grayMat, rect.tl(), rect.br(), colorGridError);
                                }
                            }
                        }
                    }
                }

                // The binary image is not needed once the contours and boxes are taken.
                grayMat.release();

                //localizamos la caja donde se encuentran las marcas (marco gigantesco)
                Rect rectGigantesco = Imgproc.boundingRect(new MatOfPoint(listaPuntos.toArray(new Point[0])));
                listaPuntos.clear();

                int centro_x = rectGigantesco.x + rectGigantesco.width / 2;
                int centro_y = rectGigantesco.y + rectGigantesco.height / 2;

                //descartamos todas las imagenes que no son etiquetas.
                //todas las etiquetas tienen una proporcion aproximadamente de 2
                double proporcion = (double) rectGigantesco.width / (double) rectGigantesco.height;
                LogManager.getInstance().logInfo("proporcion " + proporcion);
                // Example: a 1600x820 box gives 1.95 and continues; 1600x1000 gives 1.6 and
                // returns without any message.
                if (proporcion < 1.8 || proporcion > 2.1) {
                    //si la proporcion no es 2 se salta el procesamiento
                    return;
                }

                // A mark must lie more than 30% of the crop width left or right of the centre and
                // 30% of the crop height above or below it. On a 2000x1000 crop centred at
                // (1000,500), that means x < 400 and y < 200 for top-left. The test uses each
                // box's top-left corner.
                int izquierda = (int) (matClone.width() * .3);
                int derecha = (int) (matClone.height() * .3);

                // The counters are reset per search, so corners from an earlier frame never add up
                // with this one.
                contadorMarcas = 0;
                boFaltaTL = true;
                boFaltaTR = true;
                boFaltaBL = true;
                boFaltaBR = true;

                // Squares in the central bands match no branch and are ignored. A second square in
                // the same quadrant is not counted again, but its corner replaces the earlier one.
                for (Rect rect : rects) {
                    if (rect.x < centro_x - izquierda && rect.y < centro_y - derecha) {
                        //alto y a la izquierda
                        if (boFaltaTL) {
                            contadorMarcas++;
                        }
                        boFaltaTL = false;
                        TL = rect.tl();
                    } else if (rect.x < centro_x - izquierda && rect.y > centro_y + derecha) {
                        //bajo y a la izquierda
                        if (boFaltaBL) {
                            contadorMarcas++;
                        }
                        boFaltaBL = false;
                        BL = new Point(rect.x, rect.br().y);
                    } else if (rect.x > centro_x + izquierda && rect.y < centro_y - derecha) {
                        //alto y a la derecha
                        if (boFaltaTR) {
                            contadorMarcas++;
                        }
                        boFaltaTR = false;
                        TR = new Point(rect.br().x, rect.tl().y);
                    } else if (rect.x > centro_x + izquierda && rect.y > centro_y + derecha) {
                        //bajo y a la derecha
                        if (boFaltaBR) {
                            contadorMarcas++;
                        }
                        boFaltaBR = false;
                        BR = rect.br();
                    }

                }
                // Two or fewer corners can't define the label; three or four go on to the angle
                // check.
                if (contadorMarcas <= 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_progress_marcas.setTextColor(getResources().getColor(R.color.rojo));
                            tv_progress_marcas.setText(getResources().getString(R.string.marcas_no_encontradas));
                        }
                    });

                    return;
                }

                //PASO 3 -----------------
                //En lugar de fallar y cancelar el proceso vamos a intentar reconstruir la marca faltante.
                //Antes comprobamos que las marcas forman angulos de 90 grados (en caso contrario fallamos)
                boMarcasEncontadas = calculaAngulos();

                // calculaAngulos can turn four marks into three by flagging one corner missing,
                // which the reconstruction below fills. A true result also stops procesaMat from
                // starting more searches.
                if (!boMarcasEncontadas) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_progress_marcas.setTextColor(getResources().getColor(R.color.rojo));
                            tv_progress_marcas.setText(getResources().getString(R.string.marcas_no_encontradas));
                        }
                    });

                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //las marcas fueron encontradas. Ya se puede pasar al siguente paso
                            tv_progress_marcas.setTextColor(getResources().getColor(R.color.naranja));
                            tv_progress_marcas.setText(getResources().getString(R.string.marcas_encontradas));
                        }
                    });
                }

                // The missing corner takes x from its vertical neighbour and y from its horizontal
                // neighbour. Example: TR (1800,150) and BL (200,950) give TL (200,150). This
                // assumes the label is roughly axis-aligned.
                if (contadorMarcas == 3) {
                    if (boFaltaTL) {
                        TL = new Point(BL.x, TR.y);
                    } else if (boFaltaTR) {
                        TR = new Point(BR.x, TL.y);
                    } else if (boFaltaBL) {
                        BL = new Point(TL.x, BR.y);
                    } else if (boFaltaBR) {
                        BR = new Point(TR.x, BL.y);
                    }
                }

                //leemos el código de barras

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Buscando sello
                        tv_progress_marcas.setTextColor(getResources().getColor(R.color.azul));
                        tv_progress_marcas.setText(getResources().getString(R.string.buscando_sello));
                    }
                });

                // subArea is the label warped to a rectangle the size of its longest edges.
                subArea = recortaMat(matClone, TL, TR, BL, BR);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_progress_codigo.setTextColor(getResources().getColor(R.color.azul));
                        tv_progress_codigo.setText(getResources().getString(R.string.buscando_codigo));

                        pb_codigo.setVisibility(View.VISIBLE);
                        layout_progreso_codigo.setVisibility(View.VISIBLE);
                        tv_progress_marcas.setText(getResources().getString(R.string.marcas_encontradas));
                        tv_progress_marcas.setTextColor(getResources().getColor(R.color.verde));
                    }
                });

                // boBuscandoCodigo is set inside the new thread, so this check and that assignment
                // are not one step.
                if (!boBuscandoCodigo && !boCodigoCorrecto) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            buscaCodigoBarras(subArea);
                        }
                    }).start();
                }
            }

        } catch (Exception ex) {
            LogManager.getInstance().logError("Error buscando marcas: " + ex.getMessage(), ex);
        }
    }

    /**
     * Uses the law of cosines: the angle between sides a and b opposite c is
     * acos((a²+b²−c²)/(2ab)). A corner is square when it lies strictly between 85 and 95 degrees.
     * If points coincide, a or b is zero and the ratio becomes NaN or infinite, acos gives NaN,
     * and every range test fails.
     */
    private boolean calculaAngulos() {
        double grados;

        double a = 0, b = 0, c = 0, r, g, t, z;
        z = Math.PI;

        if (contadorMarcas == 3) {
            //tres marcas encontradas: el angulo en la esquina opuesta a la marca que falta debe ser de 90 grados
            if (boFaltaTL) {
                // With three marks, the angle is measured at the corner diagonally opposite the
                // missing one; for missing TL it is at BR. Example: BR (1800,950), BL (200,950),
                // TR (1800,150) give a=1600, b=800, c≈1788.85, r=0 and 90 degrees.
                a = Math.sqrt(((BR.x - BL.x) * (BR.x - BL.x)) + ((BR.y - BL.y) * (BR.y - BL.y)));
                b = Math.sqrt(((BR.x - TR.x) * (BR.x - TR.x)) + ((BR.y - TR.y) * (BR.y - TR.y)));
                c = Math.sqrt(((TR.x - BL.x) * (TR.x - BL.x)) + ((TR.y - BL.y) * (TR.y - BL.y)));
            } else if (boFaltaTR) {
                a = Math.sqrt(((BL.x - BR.x) * (BL.x - BR.x)) + ((BL.y - BR.y) * (BL.y - BR.y)));
                b = Math.sqrt(((BL.x - TL.x) * (BL.x - TL.x)) + ((BL.y - TL.y) * (BL.y - TL.y)));
                c = Math.sqrt(((TL.x - BR.x) * (TL.x - BR.x)) + ((TL.y - BR.y) * (TL.y - BR.y)));
            } else if (boFaltaBL) {
                a = Math.sqrt(((TR.x - BR.x) * (TR.x - BR.x)) + ((TR.y - BR.y) * (TR.y - BR.y)));
                b = Math.sqrt(((TR.x - TL.x) * (TR.x - TL.x)) + ((TR.y - TL.y) * (TR.y - TL.y)));
                c = Math.sqrt(((TL.x - BR.x) * (TL.x - BR.x)) + ((TL.y - BR.y) * (TL.y - BR.y)));
            } else if (boFaltaBR) {
                a = Math.sqrt(((TL.x - TR.x) * (TL.x - TR.x)) + ((TL.y - TR.y) * (TL.y - TR.y)));
                b = Math.sqrt(((TL.x - BL.x) * (TL.x - BL.x)) + ((TL.y - BL.y) * (TL.y - BL.y)));
                c = Math.sqrt(((TR.x - BL.x) * (TR.x - BL.x)) + ((TR.y - BL.y) * (TR.y - BL.y)));
            }

            //teorema del coseno
            r = (a * a + b * b - c * c) / (a * 2d * b);
            g = Math.acos(r);
            grados = g * 180d / z;

            // Three-mark results change no flags; the caller rebuilds the missing corner only when
            // this returns true.
            return grados > 85 && grados < 95;
        }

        //cuatro marcas encontradas
        //angulo en la esquina inferior derecha
        a = Math.sqrt(((BR.x - BL.x) * (BR.x - BL.x)) + ((BR.y - BL.y) * (BR.y - BL.y)));
        // g is the angle at BR between BL and TR.
        b = Math.sqrt(((BR.x - TR.x) * (BR.x - TR.x)) + ((BR.y - TR.y) * (BR.y - TR.y)));
        c = Math.sqrt(((TR.x - BL.x) * (TR.x - BL.x)) + ((TR.y - BL.y) * (TR.y - BL.y)));
        r = (a * a + b * b - c * c) / (a * 2d * b);
        g = Math.acos(r);

        //angulo en la esquina superior derecha
        a = Math.sqrt(((TR.x - BR.x) * (TR.x - BR.x)) + ((TR.y - BR.y) * (TR.y - BR.y)));
        // t is the angle at TR between BR and TL.
        b = Math.sqrt(((TR.x - TL.x) * (TR.x - TL.x)) + ((TR.y - TL.y) * (TR.y - TL.y)));
        c = Math.sqrt(((TL.x - BR.x) * (TL.x - BR.x)) + ((TL.y - BR.y) * (TL.y - BR.y)));
        r = (a * a + b * b - c * c) / (a * 2d * b);
        t = Math.acos(r);

        // A square BR trusts BL, BR and TR. If TR is then not square, TL is the bad point and is
        // flagged for reconstruction, and the result is still true. If both are square, all four
        // marks are kept.
        grados = g * 180d / z;

        if (grados > 85 && grados < 95) {
            grados = t * 180d / z;
            if (!(grados > 85 && grados < 95)) {
                //la marca superior izquierda se descarta y se calculará
                boFaltaTL = true;
                contadorMarcas--;
            }
            return true;
        }

        // BR is not square but TR is, so TR, TL and BR are trusted and BL is discarded.
        grados = t * 180d / z;

        if (grados > 85 && grados < 95) {
            //la marca inferior izquierda se descarta y se calculará
            boFaltaBL = true;
            contadorMarcas--;
            return true;
        }

        //angulo en la esquina inferior izquierda
        a = Math.sqrt(((BL.x - BR.x) * (BL.x - BR.x)) + ((BL.y - BR.y) * (BL.y - BR.y)));
        // g is now the angle at BL between BR and TL.
        b = Math.sqrt(((BL.x - TL.x) * (BL.x - TL.x)) + ((BL.y - TL.y) * (BL.y - TL.y)));
        c = Math.sqrt(((TL.x - BR.x) * (TL.x - BR.x)) + ((TL.y - BR.y) * (TL.y - BR.y)));
        r = (a * a + b * b - c * c) / (a * 2d * b);
        g = Math.acos(r);

        //angulo en la esquina superior izquierda
        a = Math.sqrt(((TL.x - TR.x) * (TL.x - TR.x)) + ((TL.y - TR.y) * (TL.y - TR.y)));
        // t is the angle at TL between TR and BL.
        b = Math.sqrt(((TL.x - BL.x) * (TL.x - BL.x)) + ((TL.y - BL.y) * (TL.y - BL.y)));
        c = Math.sqrt(((TR.x - BL.x) * (TR.x - BL.x)) + ((TR.y - BL.y) * (TR.y - BL.y)));
        r = (a * a + b * b - c * c) / (a * 2d * b);
        t = Math.acos(r);

        // A square BL trusts BR, BL and TL, so TR is discarded.
        grados = g * 180d / z;

        if (grados > 85 && grados < 95) {
            //la marca superior derecha se descarta y se calculará
            boFaltaTR = true;
            contadorMarcas--;
            return true;
        }

        // A square TL trusts TR, TL and BL, so BR is discarded.
        grados = t * 180d / z;

        if (grados > 85 && grados < 95) {
            //la marca inferior derecha se descarta y se calculará
            boFaltaBR = true;
            contadorMarcas--;
            return true;
        }

        //Las marcas no coinciden
        boFaltaTR = true;
        // No corner is square: two corners are flagged and the count drops by two, and the false
        // result makes buscaMarcas report the marks as not found.
        boFaltaBL = true;
        contadorMarcas = contadorMarcas - 2;

        return false;
    }

    private void generaImagen(String nombreFichero, Bitmap bmp) {

        FileOutputStream fos = null;

        try {
            // 480x252 keeps roughly the 1.9 aspect of the crop; the PNG quality value is ignored
            // because PNG is lossless.
            Bitmap bmbts = Bitmap.createScaledBitmap(bmp, 480, 252, true);


            File directorio = SincDocCap.getDirImagenes();
            if (!directorio.exists()) {
                if (!directorio.mkdir()) {
                    return;
                }
            }
            imagen = new File(directorio, nombreFichero);
            fos = new FileOutputStream(imagen);
            bmbts.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception ex) {
            LogManager.getInstance().logError(ex.getMessage(), ex);
            // A null imagen tells buscaCodigoBarras the save failed, so it returns
            // RESULT_CANCELED.
            imagen = null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogManager.getInstance().logError(e.getMessage(), e);
            }
        }
    }


    /**
     * Copies the mat into a new ARGB_8888 bitmap of the same size, stores it in the field and
     * returns it. If the copy throws, it returns whatever bitmap was created and clears imagen.
     */
    private Bitmap matToBitmap(Mat mat) {
        bmpTemp = null;

        try {
            bmpTemp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, bmpTemp);

        } catch (Exception ex) {
            LogManager.getInstance().logError(ex.getMessage(), ex);
            imagen = null;
        }

        return bmpTemp;
    }

    private Bitmap creaImagenLog(String nombreFichero, Mat mat) {

        FileOutputStream fos = null;
        // This local shadows the field, so this method leaves the field bitmap untouched.
        Bitmap bmpTemp = null;

        try {
            bmpTemp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, bmpTemp);

            File directorio = getDirExternal("Frames");
            if (!directorio.exists()) {
                if (!directorio.mkdir()) {
                    return bmpTemp;
                }
            }
            imagen = new File(directorio, nombreFichero);
            fos = new FileOutputStream(imagen);
            // Writes to the "Frames" external directory at PNG quality 50 and replaces imagen, the
            // file the back and irregular-seal handlers delete.
            bmpTemp.compress(Bitmap.CompressFormat.PNG, 50, fos);

        } catch (Exception ex) {
            LogManager.getInstance().logError(ex.getMessage(), ex);
            imagen = null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogManager.getInstance().logError(e.getMessage(), e);
            }
        }

        return bmpTemp;
    }


    /*
    Corrige la perspectiva del area delimitada por los cuatro puntos
    (superior izquierdo, superior derecho, inferior izquierdo, inferior derecho)
    y la devuelve como una matriz rectangular.
    */
    public Mat recortaMat(Mat matSource, Point p1, Point p2, Point p3, Point p4) {

        // Calcular los puntos destino para el cálculo de transformación de perspectiva para
        // devolver la matriz

        int ABwidth = (int) (p2.x - p1.x);
        // The output width is the larger of the top and bottom x-spans, and the height the larger
        // of the left and right y-spans. Example: TL (200,150), TR (1800,160), BL (210,950), BR
        // (1790,940) give 1600 by 800. Points must come in TL, TR, BL, BR order, because both
        // lists are paired by index.
        int CDwidth = (int) (p4.x - p3.x);
        int widthDest = CDwidth > ABwidth ? CDwidth : ABwidth;
        int ABheigth = (int) (p3.y - p1.y);
        int CDheigth = (int) (p4.y - p2.y);
        int heightDest = CDheigth > ABheigth ? CDheigth : ABheigth;

        List<Point> origins = new ArrayList<>();
        origins.add(new Point(p1.x, p1.y)); //superior izquierdo
        origins.add(new Point(p2.x, p2.y)); //superior derecho
        origins.add(new Point(p3.x, p3.y)); //inferior izquierdo
        origins.add(new Point(p4.x, p4.y)); //inferior derecho
        // getPerspectiveTransform needs float point pairs, so both lists become CV_32FC2 mats.
        Mat originsMat = Converters.vector_Point2f_to_Mat(origins);

        Point p1Dest = new Point(0, 0);
        Point p2Dest = new Point(widthDest, 0);
        Point p3Dest = new Point(0, heightDest);
        Point p4Dest = new Point(widthDest, heightDest);
        List<Point> destinations = new ArrayList<>();
        destinations.add(p1Dest);
        destinations.add(p2Dest);
        destinations.add(p3Dest);
        destinations.add(p4Dest);
        Mat destinationMat = Converters.vector_Point2f_to_Mat(destinations);

        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(originsMat, destinationMat);
        Mat imgUnwrapped = new Mat();
        // Each source pixel inside the quadrilateral is mapped into a widthDest by heightDest
        // image.
        Imgproc.warpPerspective(matSource, imgUnwrapped, perspectiveTransform, new Size(widthDest, heightDest));

        perspectiveTransform.release();

        return imgUnwrapped;

    }

    /**
     * Toggles and stores the setting before applying it, so the choice carries over to later
     * captures.
     */
    public void btnSwitchFlash(View view) {
        getConfiguracion().setFlashActivado(!getConfiguracion().isFlashActivado());
        switchFlash();
    }

    /**
     * The torch is switched only while the camera view is visible; the icon is updated in every
     * case.
     */
    private void switchFlash() {
        if (mOpenCvCameraView.getVisibility() == View.VISIBLE) {
            if (getConfiguracion().isFlashActivado()) {
                mOpenCvCameraView.turnOnTheFlash();
            } else {
                mOpenCvCameraView.turnOffTheFlash();
            }
        }

        if (getConfiguracion().isFlashActivado()) {
            iv_flash_camara.setBackground(getResources().getDrawable(R.drawable.ic_flash_on));
        } else {
            iv_flash_camara.setBackground(getResources().getDrawable(R.drawable.ic_flash_off));
        }
    }

    /*
  Los pasos a seguir para leer el código consisten en leer la imagen en escala de grises,
  crear un Bitmap y crear un RGBLuminanceSource con sus pixeles que después leeremos con elementos de la libreria Zxing
  */
    public String leerCodigoBarras(Mat matCodigo) {

        // Returns "" when anything fails, including no code found, so callers treat an empty
        // result as not read.
        String barcode = "";

        try {
            Mat grayCodigoBarras = new Mat();

            Imgproc.cvtColor(matCodigo, grayCodigoBarras, Imgproc.COLOR_BGR2GRAY);

            // The single-channel gray mat is expanded into an ARGB bitmap because
            // RGBLuminanceSource computes luminance from packed ARGB pixels.
            Bitmap btp = Bitmap.createBitmap(grayCodigoBarras.cols(), grayCodigoBarras.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(grayCodigoBarras, btp);

            //Convertimos la imagen a un arreglo de pixeles
            int[] intArray = new int[btp.getWidth() * btp.getHeight()];

            btp.getPixels(intArray, 0, btp.getWidth(), 0, 0, btp.getWidth(), btp.getHeight());

            RGBLuminanceSource source = new RGBLuminanceSource(btp.getWidth(), btp.getHeight(), intArray);
            BinaryBitmap bbg = new BinaryBitmap(new HybridBinarizer(source));
            // Only Code 128 is tried, with no decode hints.
            Reader reader = new Code128Reader();
            Result result = reader.decode(bbg);

            barcode = result.getText();


        } catch (Exception ex) {
            LogManager.getInstance().logError("Error buscando el codigo de barras " + ex.getMessage(), ex);
        }

        return barcode;
    }

    // Busca el código de barras en la parte superior izquierda del sello y lo compara con el envío esperado.
    private void buscaCodigoBarras(Mat mat) {

        // Runs on its own thread and clears barcode before reading.
        boBuscandoCodigo = true;
        barcode = "";

        Mat areaCodigo;

        // The code is taken from the left half and top third of the label, e.g. 800x266 of a
        // 1600x800 subArea. These axis-aligned points make recortaMat a plain crop.
        Point p1 = new Point(0, 0);
        Point p2 = new Point(mat.width() / 2, 0);
        Point p3 = new Point(0, mat.height() / 3);
        Point p4 = new Point(p2.x, p3.y);

        areaCodigo = recortaMat(mat, p1, p2, p3, p4);
        barcode = leerCodigoBarras(areaCodigo);

        // An exact, case-sensitive match is required; strEnvio comes from the intent and must be
        // non-null.
        if (strEnvio.equals(barcode)) {
            //el código de barras es correcto
            boCodigoCorrecto = true;

            // On the UI thread, the full label becomes a bitmap, the camera is hidden and the file
            // is saved. The result then carries the path and the code, or is RESULT_CANCELED when
            // saving failed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    bmpTemp = matToBitmap(subArea);

                    mOpenCvCameraView.setVisibility(View.GONE);
                    tv_progress_codigo.setTextColor(getResources().getColor(R.color.verde));
                    tv_progress_codigo.setText(getResources().getString(R.string.codigo_encontrado));
                    pb_codigo.setVisibility(View.GONE);

                    // The file is named strGuid + ".jpeg", and imagen points to it afterwards.
                    generaImagen(strGuid + ".jpeg", bmpTemp);
                    if (imagen == null) {
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }

                    Intent data = new Intent();
                    data.putExtra("imagen", imagen.getAbsolutePath());

                    data.putExtra("SCAN_RESULT", barcode);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            // Logged from the worker, possibly before the UI runnable has finished the activity.
            LogManager.getInstance().logInfo("Reconocimiento terminado, codigo encontrado " + barcode);
        } else {
            //Si el código leído es diferente al que se esperaba regresamos a buscar marcas.
            LogManager.getInstance().logInfo("Codigo de barras no encontrado o incorrecto");

            // The code read is kept for the view, because the next search clears barcode
            // before this runs.
            final String codigoLeido = barcode;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_progress_codigo.setTextColor(getResources().getColor(R.color.rojo));
                    tv_progress_codigo.setText(codigoLeido.equals("") ?
                            getResources().getString(R.string.codigo_no_encontrado) :
                            String.format(Locale.getDefault(), getResources().getString(R.string.codigo_incorrecto), codigoLeido));

                    pb_marcas.setVisibility(View.VISIBLE);

                    mOpenCvCameraView.setVisibility(View.VISIBLE);
                }
            });

            // Clearing this lets procesaMat resume mark searches on later frames.
            boMarcasEncontadas = false;
        }

        // Cleared last, so the next successful mark search can start a new read.
        boBuscandoCodigo = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity returning RESULT_OK ends this one with RESULT_OK and no data.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Hiding the camera view also makes switchFlash leave the flash alone until the view returns.
     */
    public void btnMuestraAyuda(View view) {
        findViewById(R.id.layout_sello_ejemplo).setVisibility(View.VISIBLE);
        mOpenCvCameraView.setVisibility(View.GONE);
    }

    public void btnOcultaAyuda(View view) {
        findViewById(R.id.layout_sello_ejemplo).setVisibility(View.GONE);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes any saved capture and returns RESULT_OK with "cambia_etiqueta_sin_marcas" set and no
     * image path.
     */
    public void btnSelloIrregular(View view) {
        if (imagen != null && imagen.exists()) {
            imagen.delete();
        }

        imagen = null;

        Intent data = new Intent();
        data.putExtra("cambia_etiqueta_sin_marcas", true);
        setResult(RESULT_OK, data);
        finish();
    }

}
