/*
 * Runs a camera screen that looks for a printed seal framed by square corner marks, straightens
 * the seal, reads a Code 128 barcode from its upper-left part, and returns the saved image path
 * and the decoded text to the caller. Each preview frame passes through onCameraFrame, which masks
 * the sides and calls procesaMat, and procesaMat hands a copy of the frame to buscaMarcas on one
 * background thread at a time until marks are accepted. buscaMarcas drops frames that
 * esImagenBorrosaOQuemada judges blurred or overexposed, picks small square contours, and sorts
 * them into corners. calculaAngulos then checks for a right angle and may flag a corner,
 * buscaMarcas rebuilds a missing corner, and recortaMat warps the seal. A second thread runs
 * buscaCodigoBarras, which decodes the code and, on the UI thread, saves the image and finishes
 * the activity; the threads share the corner points, the mark flags and the busy/done flags as
 * instance fields, and post status text with runOnUiThread.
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
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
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

/**
 * The activity is its own camera listener: the view calls onCameraViewStarted, then onCameraFrame
 * for every preview frame, and onCameraViewStopped.
 */
public class CapturaSelloMasivaActivity extends DinaActivity implements CameraBridgeViewBase.CvCameraViewListener2
{
    private MyJavaCameraView mOpenCvCameraView;
    /**
     * Number of distinct corner quadrants that held at least one mark in the last search;
     * buscaMarcas rebuilds a corner when it is 3 and gives up at 2 or fewer, and calculaAngulos
     * may lower it.
     */
    int contadorMarcas = 0;
    /**
     * Each flag is true while its corner has no mark; all four are reset before classification,
     * and calculaAngulos can set one again to have that corner rebuilt.
     */
    boolean boFaltaTL = true;
    boolean boFaltaTR = true;
    boolean boFaltaBL = true;
    boolean boFaltaBR = true;
    /**
     * Perspective-corrected seal cut from matClone; written by the marks thread and read by the
     * barcode thread and the UI thread.
     */
    public Mat subArea = null;
    /**
     * Text from the last decode attempt; empty when decoding failed, and set to null at the start
     * of every mark search.
     */
    public String barcode = "";
    private Scalar colorGrid = new Scalar(0, 255, 30);
    private Scalar colorGridError = new Scalar(0, 30, 255);
    /**
     * Last file written by generaImagen or creaImagenLog; null after a failed write, and deleted
     * on back or when the seal is declared irregular.
     */
    private File imagen;
    /**
     * Set once a decode attempt has run, whatever its result, so buscaMarcas never starts another
     * barcode thread after it.
     */
    private boolean boCodigoCorrecto;
    /**
     * True while a marks worker runs; procesaMat starts no new worker until it drops.
     */
    private boolean boBuscandoMarcas;
    /**
     * Last marks worker; procesaMat alternates between starting a worker and clearing this field,
     * so a frame always passes between two workers.
     */
    private Thread hilo;
    /**
     * Taken from the "guid" extra and used as the saved image's file name.
     */
    private String strGuid;
    private Bitmap bmpTemp;
    private RelativeLayout layout_progreso_codigo;
    private TextView tv_progress_codigo;
    private TextView tv_progress_marcas;
    private ProgressBar pb_codigo;
    /**
     * Stays true once calculaAngulos accepts the marks, which stops every further mark search on
     * this screen.
     */
    private boolean boMarcasEncontadas;
    /**
     * Seal corners in matClone pixel coordinates, each taken from the outer corner of its mark's
     * bounding box.
     */
    public Point TL = null;
    public Point TR = null;
    public Point BL = null;
    public Point BR = null;
    /**
     * Latest RGBA camera frame; the side bars are drawn on it and it is returned for display.
     */
    private Mat matOriginal;
    /**
     * The worker's frame without the side bars, possibly scaled down; esImagenBorrosaOQuemada
     * reads it, and it is released when the camera stops.
     */
    private Mat matClone;
    private boolean boBuscandoCodigo;
    private ImageView iv_flash_camara;
    /**
     * Target width for frames at least 2600 pixels wide; a 3000x1500 crop becomes 2000x1000.
     */
    public static int scaleSource = 2000;
    public static int thresholdMin = 110;
    public static int thresholdMax = 255;

    /**
     * Reads the "guid" and "boOcultaSugerenciaSello" extras, so the launching intent must carry an
     * extras bundle. The example screen and the camera view are shown one at a time, chosen by the
     * second extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogManager.getInstance().logInfo("Abriendo CapturaSelloMasivaActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captura_sello);
        setActivity(this);
        setConfiguracion(new Configuracion(this));
        boCodigoCorrecto = false;
        boMarcasEncontadas = false;
        strGuid = getIntent().getExtras().getString("guid");
        boolean boOcultaSugerencia = getIntent().getExtras().getBoolean("boOcultaSugerenciaSello");

        LogManager.getInstance().logInfo("Buscando marcas de entrega masiva ");
        iv_flash_camara = (ImageView) findViewById(R.id.iv_flash_camara);
        layout_progreso_codigo = ((RelativeLayout) findViewById(R.id.layout_progreso_codigo));
        tv_progress_codigo = ((TextView) findViewById(R.id.tv_progress_codigo));
        tv_progress_marcas = ((TextView) findViewById(R.id.tv_progress_marcas));
        pb_codigo = ((ProgressBar) findViewById(R.id.pb_codigo));

        // The checkbox stores the choice to skip the example screen in Configuracion; its initial
        // state is loaded further down from the same setting.
        findViewById(R.id.ch_oculta_ayuda).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getConfiguracion().setOcultaSugerenciaSello(((CheckBox) findViewById(R.id.ch_oculta_ayuda)).isChecked());

            }
        });

        ((ImageView) findViewById(R.id.iv_pantalla_etiqueta)).setImageResource(R.drawable.pantalla_etiqueta);
        mOpenCvCameraView = (MyJavaCameraView) findViewById(R.id.captura_sello_activity_jsv);
        mOpenCvCameraView.setCvCameraViewListener(this);
        // While the example is shown the camera view is GONE, which also keeps switchFlash from
        // touching the flash until the user dismisses it.
        if (!boOcultaSugerencia)
        {
            findViewById(R.id.layout_sello_ejemplo).setVisibility(View.VISIBLE);
            mOpenCvCameraView.setVisibility(View.GONE);
        }else{
            findViewById(R.id.layout_sello_ejemplo).setVisibility(View.GONE);
            mOpenCvCameraView.setVisibility(View.VISIBLE);
        }

        ((CheckBox) findViewById(R.id.ch_oculta_ayuda)).setChecked(getConfiguracion().isOcultaSugerenciaSello());

        mOpenCvCameraView.setFocusable(true);
        mOpenCvCameraView.setFocusableInTouchMode(true);
        findViewById(R.id.iv_sello_irregular).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnSelloIrregular(v);
            }
        });
        findViewById(R.id.iv_flash_camara).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnSwitchFlash(v);
            }
        });
        findViewById(R.id.iv_ayuda_camara).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnMuestraAyuda(v);
            }
        });
        findViewById(R.id.entendido).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnOcultaAyuda(v);
            }
        });
    }

    /**
     * Stops the camera while paused; onResume enables it again.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    /**
     * The camera view is enabled only when OpenCV's native library loads; otherwise no frames
     * arrive and only a log line is written.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (OpenCVLoader.initDebug())
        {
            LogManager.getInstance().logInfo("Libreria OpenCV encontrada.");
            mOpenCvCameraView.setCameraPermissionGranted();
            mOpenCvCameraView.enableView();
        } else
        {
            LogManager.getInstance().logInfo("Libreria OpenCV no encontrada.");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    /**
     * The default back handling runs first; afterwards any image this screen already saved is
     * deleted, and a failed delete is only logged.
     */
    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
        LogManager.getInstance().logInfo("Cancelando captura marcas masiva");
        if (imagen != null && imagen.exists())
            if (!imagen.delete())
                LogManager.getInstance().logInfo("Captura no borrada");
    }

    /**
     * Ignores the given frame size and requests the display's full physical size, then applies the
     * stored flash setting now that the camera runs.
     */
    @Override
    public void onCameraViewStarted(int width, int height)
    {
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getRealSize(size);
        mOpenCvCameraView.setResolution(size.x, size.y);
        switchFlash();
    }

    /**
     * Frees the native memory of the last frame and of the worker's cropped view.
     */
    @Override
    public void onCameraViewStopped()
    {
        if (matOriginal != null)
            matOriginal.release();
        if (matClone != null)
            matClone.release();
    }

    /**
     * Runs on the camera thread for every frame. When the frame is wider than 1.9 times its height
     * the excess is blacked out equally on both sides; 2400x1080 gives a limit of 2052 and two
     * 174-pixel bars. A negative thickness makes Imgproc.rectangle fill the bar. Errors from
     * procesaMat are only logged, so the preview keeps running.
     */
    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame)
    {
        matOriginal = inputFrame.rgba();
        int proporcion = (int) (matOriginal.height() * 1.9);
        if (matOriginal.width() > proporcion)
        {
            int width = (matOriginal.width() - proporcion) / 2;
            Imgproc.rectangle(matOriginal, new Point(0, 0), new Point(width, matOriginal.height()), new Scalar(0, 0, 0), -5);
            Imgproc.rectangle(matOriginal, new Point(matOriginal.width() - width, 0), new Point(matOriginal.width(), matOriginal.height()), new Scalar(0, 0, 0), -5);
        }
        try
        {
            procesaMat();
        } catch (Exception e)
        {
            LogManager.getInstance().logError("Error al procesar la mat " + e.getMessage(), e);
        }
        return matOriginal;
    }

    /**
     * Starts a worker only when none is running and no marks have been accepted. After a worker
     * ends, the next frame just clears hilo and asks for garbage collection, and the frame after
     * that starts the next worker.
     */
    private void procesaMat()
    {
        if (!boBuscandoMarcas && !boMarcasEncontadas)
        {
            if (hilo == null)
            {
                boBuscandoMarcas = true;
                // matOriginal is reassigned on every frame, so the worker gets its own copy,
                // taken on the camera thread before it starts.
                final Mat matCopia = matOriginal.clone();
                hilo = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        buscaMarcas(matCopia);
                        boBuscandoMarcas = false;
                    }
                });
                hilo.start();
            } else
            {
                hilo = null;
                Runtime.getRuntime().gc();
            }
        }
    }


    /**
     * Returns the inverse of the mean squared Sobel gradient, so sharper images with stronger
     * edges give smaller values, and the 1e-6 keeps a flat image from dividing by zero. A mean
     * squared gradient of 20000 yields 0.00005; callers treat values above 0.00006, a mean below
     * about 16667, as blurred.
     */
    private float calcBlurriness(Mat image)
    {
        Mat Gx = new Mat();
        Mat Gy = new Mat();

        // CV_16S keeps the negative gradients and the values above 255 that an 8-bit result would
        // clip.
        Imgproc.Sobel(image, Gx, CvType.CV_16S, 1, 0);
        Imgproc.Sobel(image, Gy, CvType.CV_16S, 0, 1);

        double normGx = Core.norm(Gx);
        double normGy = Core.norm(Gy);
        double sumSq = normGx * normGx + normGy * normGy;

        return (float) (1.0 / (sumSq / image.size().area() + 1e-6));
    }

    /**
     * Works on matClone, so buscaMarcas must crop and scale it first. Returns true for an
     * overexposed frame, a blurred frame or any exception, and buscaMarcas skips the frame in each
     * case; only the blurred case changes the status text.
     */
    private boolean esImagenBorrosaOQuemada()
    {
        boolean boImagenBorrosa;
        try
        {
            Mat mat = new Mat();
            Imgproc.cvtColor(matClone, mat, Imgproc.COLOR_BGR2GRAY);
            // Scales to 500 pixels wide, keeping the aspect ratio in integer arithmetic; a
            // 2000x1000 crop becomes 500x250, so the blur threshold always applies at the same
            // width.
            Imgproc.resize(mat, mat, new Size(500, matClone.height() * 500 / matClone.width()), 1, 1, Imgproc.INTER_CUBIC);
            boImagenBorrosa = estaQuemada(mat);
            if (!boImagenBorrosa)
            {
                // Equalization spreads the gray levels over the full range before measuring, so
                // overall brightness affects the gradient measure less.
                Imgproc.equalizeHist(mat, mat);
                double dbMediaMat = calcBlurriness(mat);
                if (dbMediaMat > 0.00006)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The text is only replaced when it doesn't already show the blur
                            // message, so repeated blurred frames don't post the same update
                            // again.
                            if (!tv_progress_marcas.getText().toString().contains(getResources().getString(R.string.imagen_borrosa)))
                            {
                                tv_progress_marcas.setTextColor(getResources().getColor(R.color.rojo));
                                tv_progress_marcas.setText(getResources().getString(R.string.imagen_borrosa));
                            }
                        }
                    });
                }
                boImagenBorrosa = dbMediaMat > 0.00006;
                mat.release();
            }
        } catch (Exception e)
        {
            LogManager.getInstance().logError("Error " + e.getMessage(), e);
            return true;
        }
        return boImagenBorrosa;
    }

    // Compara los pixeles oscuros con los muy claros del histograma
    private boolean estaQuemada(Mat mat)
    {
        // Uses four intensity bins and calls the frame overexposed when pixels below 192 are fewer
        // than a quarter of those at 192 or above. For 125000 pixels with 110000 in the top bin
        // the limit is 27500, and the 15000 darker pixels fall below it, so it returns true.
        List<Mat> listOfMat = new LinkedList<>();
        listOfMat.add(mat);

        Mat histogram = new Mat();
        MatOfFloat ranges = new MatOfFloat(0, 256);
        MatOfInt histSize = new MatOfInt(4); // Cuatro cajas de intensidad: 0-63, 64-127, 128-191, 192-255

        Imgproc.calcHist(listOfMat, new MatOfInt(0), new Mat(), histogram, histSize, ranges);

        // Rows 0 to 2 of the 4x1 histogram hold the bins below 192.
        double blackCount = histogram.get(0, 0)[0] + histogram.get(1, 0)[0] + histogram.get(2, 0)[0];

        double curretMidCount = histogram.get(3, 0)[0] / 4d;
        if (blackCount < curretMidCount)
            return true;
        return false;
    }

    /**
     * Runs on a worker thread with its own copy of the frame. It crops, scales, checks quality and
     * looks for the marks; each failure only updates the status text or falls through, and a later
     * worker retries on a new frame.
     */
    private void buscaMarcas(Mat matBase)
    {
        try
        {
            // The same 1.9 ratio as onCameraFrame makes this submat drop exactly the blacked-out
            // bars; submat shares memory with matBase rather than copying it.
            int proporcion = (int) (matBase.height() * 1.9);
            if (matBase.width() > proporcion)
            {
                int width = (matBase.width() - proporcion) / 2;
                matClone = matBase.submat(0, matBase.height(), width, matBase.width() - width);
            } else
                matClone = matBase.submat(0, matBase.height(), 0, matBase.width());

            // Results of earlier attempts are cleared first, so the corner fields only hold points
            // from this frame.
            subArea = null;
            barcode = null;
            TL = null;
            TR = null;
            BL = null;
            BR = null;

            Size szSize = matClone.size();
            double w = szSize.width;
            double h = szSize.height;
            // Only frames at least 2600 pixels wide are scaled, down to scaleSource wide; the size
            // limits below are relative to the resulting width.
            if (w >= 2600)
            {
                double dFactor = (double) scaleSource / w;
                w = scaleSource;
                h *= dFactor;
                Imgproc.resize(matClone, matClone, new Size(w, h), 1, 1, Imgproc.INTER_CUBIC);
            }
            boolean boImagenBorrosa = esImagenBorrosaOQuemada();
            if (!boImagenBorrosa)
            {
                // No update is posted when the label already shows the searching text.
                if (!tv_progress_marcas.getText().equals(getResources().getString(R.string.buscando_marcas)))
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            tv_progress_marcas.setTextColor(getResources().getColor(R.color.rojo));
                            tv_progress_marcas.setText(getResources().getString(R.string.buscando_marcas));
                        }
                    });
                Mat mat = new Mat();
                Imgproc.cvtColor(matClone, mat, Imgproc.COLOR_BGR2GRAY);
                // Pixels more than 15 below the mean of their 99x99 neighbourhood become 0 and the
                // rest 255, which separates dark marks from paper under uneven light.
                Imgproc.adaptiveThreshold(mat, mat, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                        Imgproc.THRESH_BINARY, 99, 15);
                List<MatOfPoint> arrContours = new ArrayList<MatOfPoint>();
                Mat mHierarchy = new Mat();

                // RETR_TREE fills the hierarchy so that position 2 of each contour's entry is its
                // first child, and -1 means it has none.
                Imgproc.findContours(mat, arrContours, mHierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);
                // Size limits relative to the processed width: at 2000 pixels a mark's box must be
                // at least 40 wide and at most 100 tall.
                int iSize = (int) (matClone.width() * 0.05);
                int iMinSize = (int) (matClone.width() * 0.02);
                List<Rect> arrEligibleApPrx = new ArrayList<>();
                List<Point> arrEligiblePoints = new ArrayList<>();
                for (int contoursIdx = 0; contoursIdx < arrContours.size(); contoursIdx++)
                {
                    // Solo contornos sin hijos
                    if ((int) mHierarchy.get(0, contoursIdx)[2] == -1)
                    {
                        MatOfPoint contourApproxMat = arrContours.get(contoursIdx);
                        Rect sBoundingApPrx = Imgproc.boundingRect(contourApproxMat);
                        // Both ratios must lie within 0.9 to 1.1, which accepts only boxes whose
                        // height over width is about 0.91 to 1.1; 50x54 passes, 50x60 fails.
                        float proporcionH = (float) sBoundingApPrx.width / (float) (sBoundingApPrx.height);
                        float proporcionW = (float) sBoundingApPrx.height / (float) (sBoundingApPrx.width);

                        if (sBoundingApPrx.width < iMinSize || sBoundingApPrx.height > iSize || proporcionH > 1.1 || proporcionH < 0.9 || proporcionW > 1.1 || proporcionW < 0.9)
                            continue;
                        arrEligibleApPrx.add(sBoundingApPrx);
                        // The points of all accepted contours are pooled to get the one box that
                        // encloses every mark.
                        arrEligiblePoints.addAll(Arrays.asList(contourApproxMat.toArray()));
                        Imgproc.rectangle(mat, sBoundingApPrx.tl(), sBoundingApPrx.br(), colorGridError);
                    }
                }
                mat.release();
                MatOfPoint matOfPoint = new MatOfPoint();
                matOfPoint.fromList(arrEligiblePoints);
                // When the marks frame the seal, this box spans the seal and its centre is the
                // seal's centre.
                Rect sArea = Imgproc.boundingRect(matOfPoint);
                arrEligiblePoints.clear();

                int zonaX = sArea.x + (sArea.width / 2);
                int zonaY = sArea.y + (sArea.height / 2);
                double dbMediaZona = (double) sArea.width / (double) sArea.height;
                LogManager.getInstance().logInfo("proporcion " + dbMediaZona);
                // Continues only when the enclosing box is between 1.8 and 2.1 times as wide as it
                // is tall, inclusive; an 1800x900 box gives 2.0 and passes.
                if (!(dbMediaZona < 1.8) && !(dbMediaZona > 2.1))
                {
                    // The margins are 30% of the processed frame, not of the box. With a 2000x1000
                    // frame and a 1800x900 box at (100,50) the centre is (1000,500), so a top-left
                    // mark needs x < 400 and y < 200, and a top-right mark x > 1600 and y < 200.
                    int iZonaX = (int) (matClone.width() * 0.3);
                    int iZonaY = (int) (matClone.height() * 0.3);
                    contadorMarcas = 0;
                    boFaltaTL = true;
                    boFaltaTR = true;
                    boFaltaBL = true;
                    boFaltaBR = true;
                    // Each box is placed by its top-left corner; boxes in the middle bands fall
                    // into no quadrant and are ignored. A later box in the same quadrant replaces
                    // the corner point but doesn't count again.
                    for (Rect sApprox : arrEligibleApPrx)
                    {
                        if (sApprox.x < zonaX - iZonaX && sApprox.y < zonaY - iZonaY)
                        {
                            if (boFaltaTL)
                                contadorMarcas++;
                            boFaltaTL = false;
                            TL = sApprox.tl();
                        } else if (sApprox.x < zonaX - iZonaX && sApprox.y > zonaY + iZonaY)
                        {
                            if (boFaltaBL)
                                contadorMarcas++;
                            boFaltaBL = false;
                            // Each corner keeps the mark's outermost point: bottom-left takes the
                            // left edge with the bottom edge, and top-right takes the right edge
                            // with the top edge.
                            BL = new Point(sApprox.x, sApprox.br().y);
                        } else if (sApprox.x > zonaX + iZonaX && sApprox.y < zonaY - iZonaY)
                        {
                            if (boFaltaTR)
                                contadorMarcas++;
                            boFaltaTR = false;
                            TR = new Point(sApprox.br().x, sApprox.tl().y);
                        } else if (sApprox.x > zonaX + iZonaX && sApprox.y > zonaY + iZonaY)
                        {
                            if (boFaltaBR)
                                contadorMarcas++;
                            boFaltaBR = false;
                            BR = sApprox.br();
                        }
                    }

                    // At least three quadrants are needed, since only a single missing corner can
                    // be rebuilt.
                    if (contadorMarcas <= 2)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tv_progress_marcas.setTextColor(getResources().getColor(R.color.rojo));
                                tv_progress_marcas.setText(getResources().getString(R.string.marcas_no_encontradas));
                            }
                        });
                        return;
                    }
                    // calculaAngulos can flag one corner and lower contadorMarcas to 3 even when
                    // four were found, so the rebuild below may replace a detected corner.
                    boMarcasEncontadas = calculaAngulos();
                    if (!boMarcasEncontadas)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tv_progress_marcas.setTextColor(getResources().getColor(R.color.rojo));
                                tv_progress_marcas.setText(getResources().getString(R.string.marcas_no_encontradas));
                            }
                        });
                        return;
                    }
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            tv_progress_marcas.setTextColor(getResources().getColor(R.color.naranja));
                            tv_progress_marcas.setText(getResources().getString(R.string.marcas_encontradas));

                        }
                    });

                    // Con tres marcas se deduce la esquina que falta
                    if (contadorMarcas == 3)
                    {
                        // The rebuild assumes the seal's edges run along the image axes: BL
                        // (100,950) and TR (1900,50) give TL (100,50).
                        if (boFaltaTL)
                            TL = new Point(BL.x, TR.y);
                        else if (boFaltaTR)
                            TR = new Point(BR.x, TL.y);
                        else if (boFaltaBL)
                            BL = new Point(TL.x, BR.y);
                        else if (boFaltaBR)
                            BR = new Point(TR.x, BL.y);
                    }
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            tv_progress_marcas.setTextColor(getResources().getColor(R.color.azul));
                            tv_progress_marcas.setText(getResources().getString(R.string.buscando_sello));
                        }
                    });
                    // The corners must go to recortaMat in the order TL, TR, BL, BR to match its
                    // destination points.
                    subArea = recortaMat(matClone, TL, TR, BL, BR);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            tv_progress_codigo.setTextColor(getResources().getColor(R.color.azul));
                            tv_progress_codigo.setText(getResources().getString(R.string.buscando_codigo));
                            pb_codigo.setVisibility(View.VISIBLE);
                            layout_progreso_codigo.setVisibility(View.VISIBLE);
                            tv_progress_marcas.setText(getResources().getString(R.string.marcas_encontradas));
                            tv_progress_marcas.setTextColor(getResources().getColor(R.color.verde));

                        }
                    });
                    // At most one barcode thread runs, and none after a decode has finished; it
                    // reads the subArea this worker has just set.
                    if (!boBuscandoCodigo && !boCodigoCorrecto)
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                buscaCodigoBarras(subArea);
                            }
                        }).start();
                }
            }
        } catch (Exception e)
        {
            LogManager.getInstance().logError("Error buscando marcas: " + e.getMessage(), e);
        }
    }

    // Comprueba por la ley de cosenos que las marcas forman un angulo recto
    private boolean calculaAngulos()
    {
        // With three marks, the law of cosines gives the angle at the corner diagonal to the
        // missing one, which must lie strictly between 85 and 95 degrees. If two points coincide a
        // side is zero, the cosine turns infinite or NaN, Math.acos returns NaN and the check
        // fails.
        if (contadorMarcas == 3)
        {
            double c = 0;
            double a = 0;
            double b = 0;
            if (boFaltaTL)
            {
                c = Math.sqrt(((BR.x - BL.x) * (BR.x - BL.x)) + (BR.y - BL.y) * (BR.y - BL.y));
                a = Math.sqrt(((BR.x - TR.x) * (BR.x - TR.x)) + (BR.y - TR.y) * (BR.y - TR.y));
                b = Math.sqrt(((TR.x - BL.x) * (TR.x - BL.x)) + (TR.y - BL.y) * (TR.y - BL.y));
            } else if (boFaltaTR)
            {
                c = Math.sqrt(((BL.x - BR.x) * (BL.x - BR.x)) + (BL.y - BR.y) * (BL.y - BR.y));
                a = Math.sqrt(((BL.x - TL.x) * (BL.x - TL.x)) + (BL.y - TL.y) * (BL.y - TL.y));
                b = Math.sqrt(((TL.x - BR.x) * (TL.x - BR.x)) + (TL.y - BR.y) * (TL.y - BR.y));
            } else if (boFaltaBL)
            {
                c = Math.sqrt(((TR.x - BR.x) * (TR.x - BR.x)) + (TR.y - BR.y) * (TR.y - BR.y));
                a = Math.sqrt(((TR.x - TL.x) * (TR.x - TL.x)) + (TR.y - TL.y) * (TR.y - TL.y));
                b = Math.sqrt(((TL.x - BR.x) * (TL.x - BR.x)) + (TL.y - BR.y) * (TL.y - BR.y));
            } else if (boFaltaBR)
            {
                c = Math.sqrt(((TL.x - TR.x) * (TL.x - TR.x)) + (TL.y - TR.y) * (TL.y - TR.y));
                a = Math.sqrt(((TL.x - BL.x) * (TL.x - BL.x)) + (TL.y - BL.y) * (TL.y - BL.y));
                b = Math.sqrt(((TR.x - BL.x) * (TR.x - BL.x)) + (TR.y - BL.y) * (TR.y - BL.y));
            }
            // This is the angle where sides c and a meet, opposite b; for a right angle c² + a² =
            // b², the cosine is 0 and the result is 90°.
            double angle = (Math.acos((c * c + a * a - b * b) / (2 * c * a)));
            double dAngle = angle * 180 / Math.PI;
            return dAngle > 85 && dAngle < 95;

        }
        // With four marks, BR is checked first, then TR, then BL, then TL. The first corner near
        // 90° is trusted. A corner whose angle disagrees is flagged missing and contadorMarcas
        // drops to 3, so buscaMarcas rebuilds it from the other three.
        double cum = 0;
        double atr = 0;
        double btr = 0;
        // Sides at BR: ca to BL, aa to TR, and ba the diagonal between those two.
        double ca = Math.sqrt(((BR.x - BL.x) * (BR.x - BL.x)) + (BR.y - BL.y) * (BR.y - BL.y));
        double aa = Math.sqrt(((BR.x - TR.x) * (BR.x - TR.x)) + (BR.y - TR.y) * (BR.y - TR.y));
        double ba = Math.sqrt(((TR.x - BL.x) * (TR.x - BL.x)) + (TR.y - BL.y) * (TR.y - BL.y));
        double angle = (Math.acos((ca * ca + aa * aa - ba * ba) / (2 * ca * aa)));

        // The same construction for the angle at TR, using TL and BR.
        cum = Math.sqrt(((TR.x - BR.x) * (TR.x - BR.x)) + (TR.y - BR.y) * (TR.y - BR.y));
        atr = Math.sqrt(((TR.x - TL.x) * (TR.x - TL.x)) + (TR.y - TL.y) * (TR.y - TL.y));
        btr = Math.sqrt(((TL.x - BR.x) * (TL.x - BR.x)) + (TL.y - BR.y) * (TL.y - BR.y));
        double angle2 = (Math.acos((cum * cum + atr * atr - btr * btr) / (2 * cum * atr)));

        double dAngle = angle * 180 / Math.PI;
        // The flagged corner is always the one diagonal to the right angle that passed, so the
        // rebuild in buscaMarcas uses that corner's two neighbours. When both BR and TR pass,
        // nothing is flagged and all four detected corners are kept.
        if (dAngle > 85 && dAngle < 95)
        {
            double dAngle2 = angle2 * 180 / Math.PI;
            if (!(dAngle2 > 85 && dAngle2 < 95))
            {
                boFaltaTL = true;
                contadorMarcas--;
            }
            return true;
        } else
        {
            dAngle = angle2 * 180 / Math.PI;
            if (dAngle > 85 && dAngle < 95)
            {
                boFaltaBL = true;
                contadorMarcas--;
                return true;
            } else
            {
                // Neither BR nor TR passed, so the angles at BL and TL are computed the same way.
                cum = Math.sqrt(((BL.x - BR.x) * (BL.x - BR.x)) + (BL.y - BR.y) * (BL.y - BR.y));
                atr = Math.sqrt(((BL.x - TL.x) * (BL.x - TL.x)) + (BL.y - TL.y) * (BL.y - TL.y));
                btr = Math.sqrt(((TL.x - BR.x) * (TL.x - BR.x)) + (TL.y - BR.y) * (TL.y - BR.y));
                angle = (Math.acos((cum * cum + atr * atr - btr * btr) / (2 * cum * atr)));

                cum = Math.sqrt(((TL.x - TR.x) * (TL.x - TR.x)) + (TL.y - TR.y) * (TL.y - TR.y));
                atr = Math.sqrt(((TL.x - BL.x) * (TL.x - BL.x)) + (TL.y - BL.y) * (TL.y - BL.y));
                btr = Math.sqrt(((TR.x - BL.x) * (TR.x - BL.x)) + (TR.y - BL.y) * (TR.y - BL.y));
                angle2 = (Math.acos((cum * cum + atr * atr - btr * btr) / (2 * cum * atr)));

                dAngle = angle * 180 / Math.PI;
                if (dAngle > 85 && dAngle < 95)
                {
                    boFaltaTR = true;
                    contadorMarcas--;
                    return true;
                } else
                {
                    dAngle = angle2 * 180 / Math.PI;
                    if (dAngle > 85 && dAngle < 95)
                    {
                        boFaltaBR = true;
                        contadorMarcas--;
                        return true;
                    } else
                    {
                        // No corner passed: two corners are flagged and the count drops by two, so
                        // the marks are rejected.
                        boFaltaTR = true;
                        boFaltaBL = true;
                        contadorMarcas--;
                        contadorMarcas--;
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Scales the bitmap to 480x252 and writes it as PNG into SincDocCap's image folder, keeping
     * the file in imagen. mkdir creates only the last folder level; if the folder still doesn't
     * exist nothing is written and imagen keeps its earlier value. Any exception sets imagen to
     * null, which buscaCodigoBarras treats as a failed capture; PNG ignores the quality argument.
     */
    private void generaImagen(String strNombre, Bitmap bitmap)
    {
        FileOutputStream fos = null;
        int anchoBitmap = 480;
        int altoBitmap = 252;
        try
        {
            Bitmap bmpTemp = Bitmap.createScaledBitmap(bitmap, anchoBitmap, altoBitmap, true);
            File dir = SincDocCap.getDirImagenes();
            if (!dir.exists())
                dir.mkdir();
            if (dir.exists())
            {
                imagen = new File(dir, strNombre);
                fos = new FileOutputStream(imagen);
                bmpTemp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (Exception e)
        {
            LogManager.getInstance().logError(e.getMessage(), e);
            imagen = null;
        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                    LogManager.getInstance().logError(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Stores the bitmap in the bmpTemp field as well as returning it; on failure it returns null
     * and clears imagen.
     */
    private Bitmap matToBitmap(Mat mat)
    {
        bmpTemp = null;
        try
        {
            bmpTemp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, bmpTemp);
        } catch (Exception e)
        {
            LogManager.getInstance().logError(e.getMessage(), e);
            imagen = null;
        }
        return bmpTemp;
    }

    /**
     * Writes the frame as PNG at quality 50 into the "Frames" folder from getDirExternal and sets
     * imagen to that file; the bitmap is returned even when writing fails.
     */
    private Bitmap creaImagenLog(String strNombre, Mat mat)
    {
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try
        {
            bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, bitmap);
            File dir = getDirExternal("Frames");
            if (!dir.exists())
                dir.mkdir();
            if (dir.exists())
            {
                imagen = new File(dir, strNombre);
                fos = new FileOutputStream(imagen);
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
            }
        } catch (Exception e)
        {
            LogManager.getInstance().logError(e.getMessage(), e);
            imagen = null;
        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                    LogManager.getInstance().logError(e.getMessage(), e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Maps the four corners onto an upright rectangle whose width is the longer of the top and
     * bottom edges and whose height is the longer of the left and right edges, truncated to int.
     * TL (100,50), TR (1900,60), BL (110,950) and BR (1890,940) give widths 1800 and 1780 and
     * heights 900 and 880, so the result is 1800x900. Both point lists must keep the same order so
     * that getPerspectiveTransform pairs them correctly.
     */
    public Mat recortaMat(Mat src, Point topLeft, Point topRight, Point bottomLeft, Point bottomRight)
    {
        int ancho1 = (int) (topRight.x - topLeft.x);
        int ancho2 = (int) (bottomRight.x - bottomLeft.x);
        int maxAncho = ancho1;
        if (ancho2 > ancho1)
            maxAncho = ancho2;

        int alto1 = (int) (bottomLeft.y - topLeft.y);
        int alto2 = (int) (bottomRight.y - topRight.y);
        int maxAlto = alto2;
        if (alto1 > alto2)
            maxAlto = alto1;

        List<Point> SrcPnt = new ArrayList<>();
        SrcPnt.add(topLeft);
        SrcPnt.add(topRight);
        SrcPnt.add(bottomLeft);
        SrcPnt.add(bottomRight);
        Mat startM = Converters.vector_Point2f_to_Mat(SrcPnt);

        Point ocvPOut1 = new Point(0, 0);
        Point ocvPOut2 = new Point(maxAncho, 0);
        Point ocvPOut3 = new Point(0, maxAlto);
        Point ocvPOut4 = new Point(maxAncho, maxAlto);

        List<Point> dest = new ArrayList<Point>();
        dest.add(ocvPOut1);
        dest.add(ocvPOut2);
        dest.add(ocvPOut3);
        dest.add(ocvPOut4);

        Mat endM = Converters.vector_Point2f_to_Mat(dest);

        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM, endM);
        Mat dst = new Mat();
        Imgproc.warpPerspective(src, dst, perspectiveTransform, new Size(maxAncho, maxAlto));
        perspectiveTransform.release();
        return dst;
    }

    /**
     * Toggles the stored setting, then switchFlash applies it.
     */
    public void btnSwitchFlash(View view)
    {
        getConfiguracion().setFlashActivado(!getConfiguracion().isFlashActivado());
        switchFlash();
    }

    /**
     * The hardware flash is only switched while the camera view is visible, but the icon always
     * follows the stored setting.
     */
    private void switchFlash()
    {
        if (mOpenCvCameraView.getVisibility() == View.VISIBLE)
        {
            if (getConfiguracion().isFlashActivado())
                mOpenCvCameraView.turnOnTheFlash();
            else
                mOpenCvCameraView.turnOffTheFlash();
        }
        if (getConfiguracion().isFlashActivado())
            iv_flash_camara.setBackground(getResources().getDrawable(R.drawable.ic_flash_on));
        else
            iv_flash_camara.setBackground(getResources().getDrawable(R.drawable.ic_flash_off));
    }

    /**
     * Converts to gray, then to an ARGB bitmap whose pixels feed ZXing, and tries only Code 128.
     * Any exception, including ZXing finding no barcode, is logged and gives an empty string.
     */
    public String leerCodigoBarras(Mat matBarcode)
    {
        try
        {
            Mat mat = new Mat();
            Imgproc.cvtColor(matBarcode, mat, Imgproc.COLOR_BGR2GRAY);
            Bitmap bmp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, bmp);
            int[] intArray = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(intArray, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            LuminanceSource source =
                    new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), intArray);
            BinaryBitmap mapaBinario = new BinaryBitmap(new HybridBinarizer(source));
            Code128Reader reader = new Code128Reader();
            Result rs = reader.decode(mapaBinario);
            return rs.getText();
        } catch (Exception e)
        {
            LogManager.getInstance().logError("Error buscando el codigo de barras " + e.getMessage(), e);
            return "";
        }
    }

    /**
     * Runs on its own thread once the marks are accepted. It decodes a single time and then
     * finishes the activity whether or not a code was read, so an empty SCAN_RESULT means decoding
     * failed.
     */
    private void buscaCodigoBarras(Mat mat)
    {
        boBuscandoCodigo = true;
        barcode = "";

        // El codigo de barras esta en la zona superior izquierda del sello
        Point topLeft = new Point(0, 0);
        // The region is half the seal width and a third of its height; a 620x310 seal gives
        // 310x103.
        Point topRight = new Point(mat.width() / 2, 0);
        Point bottomLeft = new Point(0, mat.height() / 3);
        Point bottomRight = new Point(topRight.x, bottomLeft.y);
        // With axis-aligned corners the perspective warp just cuts out that region.
        Mat matRecort = recortaMat(mat, topLeft, topRight, bottomLeft, bottomRight);

        barcode = leerCodigoBarras(matRecort);

        // Set before posting, so buscaMarcas starts no second barcode thread.
        boCodigoCorrecto = true;
        // On the UI thread subArea is converted and saved under strGuid. The activity then returns
        // RESULT_OK with the "imagen" path and "SCAN_RESULT", or RESULT_CANCELED when the image
        // couldn't be saved.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                bmpTemp = matToBitmap(subArea);
                mOpenCvCameraView.setVisibility(View.GONE);
                tv_progress_codigo.setTextColor(getResources().getColor(R.color.verde));
                tv_progress_codigo.setText(getResources().getString(R.string.codigo_encontrado));
                pb_codigo.setVisibility(View.GONE);

                generaImagen(strGuid + ".jpeg", bmpTemp);
                if (imagen == null)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("imagen", imagen.getAbsolutePath());
                returnIntent.putExtra("SCAN_RESULT", barcode);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        LogManager.getInstance().logInfo("Reconocimiento terminado, codigo encontrado " + barcode);

        // Cleared as soon as the UI work is posted, not when that work has run.
        boBuscandoCodigo = false;
    }

    /**
     * A child screen that returns RESULT_OK closes this one with RESULT_OK and no data; any other
     * result leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shows the example screen in place of the camera; btnOcultaAyuda reverses it.
     */
    public void btnMuestraAyuda(View view)
    {
        findViewById(R.id.layout_sello_ejemplo).setVisibility(View.VISIBLE);
        mOpenCvCameraView.setVisibility(View.GONE);
    }

    public void btnOcultaAyuda(View view)
    {
        findViewById(R.id.layout_sello_ejemplo).setVisibility(View.GONE);
        mOpenCvCameraView.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the user skip the marks: deletes any saved image and returns RESULT_OK with
     * "cambia_etiqueta_sin_marcas" set, without an image path or a code.
     */
    public void btnSelloIrregular(View view)
    {
        if (imagen != null && imagen.exists())
            imagen.delete();
        imagen = null;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("cambia_etiqueta_sin_marcas", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
