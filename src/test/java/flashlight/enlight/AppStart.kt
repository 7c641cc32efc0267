package flashlight.enlight

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.io.File

/**
 * The README's start: Robolectric is the host. It does what a launcher does on a device with a
 * back camera with a flash unit: the application comes from the manifest, the MAIN/LAUNCHER
 * activity (or the one named by -Dstart.activity) is started through its lifecycle, and a PNG of
 * its window is written to target/screenshots. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val cameraManager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Both camera2 and the older Camera API get a back camera with a flash unit, and the
        // package manager reports both features, so either code path finds a torch.
        val backCamera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(backCamera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(backCamera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameraManager).addCamera("0", backCamera)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // A blank property counts as unset; without it, the manifest's first launcher activity
        // starts.
        val name = System.getProperty("start.activity")?.takeIf { it.isNotBlank() }
            ?: app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(name) as Class<out Activity>
        // setup runs create, start and resume and makes the window visible, so the decor view has
        // a size below.
        val activity = Robolectric.buildActivity(activityClass, Intent(launch).setClassName(app, name)).setup().get()
        // Lets work the activity posted run before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle()

        val decor = activity.window.decorView
        // createBitmap throws if the decor view was laid out with zero width or height.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // -Dstart.dir replaces the output directory.
        val file = File(System.getProperty("start.dir", "target/screenshots"), activityClass.simpleName + ".png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of ${activityClass.name}: ${file.absolutePath}")
    }
}
