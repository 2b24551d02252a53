/*
 * Tests the flow for linking a card. A card is added by scanning its barcode or by typing its
 * number, which is checked and linked for a logged-in customer. The card screen then shows the
 * number and a barcode image, and the card is removed after a confirmation. Without a login,
 * scanning opens login and keeps the scanned barcode in preferences. start grants the camera,
 * launches the main screen and pushes the given fragment, and top follows the fragment stack as
 * screens are pushed and popped.
 */
package com.quarator.android.target.activity.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.fragment.app.Fragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.LoginActivity
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.databinding.InputFormBinding
import com.quarator.android.target.databinding.ProductDetailBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class FlybuysFragmentTest : AppTest() {

    // a card's EAN-13 barcode and the card number it stands for
    private val cardBarcode = "2601234567895"
    private val cardNumber = "6008941234567893"

    private lateinit var activity: MainActivity

    private fun start(fragment: Fragment) {
        preferences.setWelcomeScreenSeen(true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity = launch(MainActivity::class.java)
        (activity as NavigationHandler).startFragment(fragment)
        settle()
    }

    /**
     * Picks the last match, so the newest fragment of type T is returned.
     */
    private inline fun <reified T> top() = activity.supportFragmentManager.fragments.last { it is T }

    private fun scanCard() {
        photographBarcode(activity, cardBarcode)
        settle()
    }

    /** The card screen: the card's number and a barcode image that reads back as the card's barcode; then removes it. */
    private fun checkCardAndRemove() {
        val card = ProductDetailBinding.bind(top<FlybuysScannerFragment>().requireView())
        assertEquals(cardNumber, card.flybuysNumber.text.toString())
        // The image's pixels are decoded with ZXing. The value read back must equal the scanned
        // barcode, which shows the screen draws the barcode value rather than the card number.
        val image = (card.barcodeView.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
        val read = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))))
        assertEquals(cardBarcode, read.text)

        // Removal goes through the confirm dialog's positive button, and afterwards the scanner
        // screen is on top again.
        card.removeBarcode.performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(top<BaseToolbarFragment>() is FlybuysScannerFragment2)
    }

    @Test
    fun scannedCardIsLinkedShownAndRemoved() {
        logIn("sam@example.com", "password2")
        start(FlybuysScannerFragment2())
        scanCard()
        checkCardAndRemove()
    }

    @Test
    fun scanningWithoutLoginOpensLogin() {
        start(FlybuysScannerFragment2())
        scanCard()
        // Login is started for a result, and by this point the scanned barcode is already stored
        // in preferences.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals(cardBarcode, preferences.getFlybuysBarcode())
    }

    @Test
    fun typedNumberIsCheckedThenLinked() {
        logIn("sam@example.com", "password2")
        start(FlybuysScannerFragment2())
        top<FlybuysScannerFragment2>().requireView().findViewById<View>(R.id.manualFlybuysEntryBtn).performClick()
        settle()
        val form = InputFormBinding.bind(top<FlybuysManualFragment>().requireView())

        // Empty input keeps the add button disabled. Seven digits show an error. Fourteen digits
        // clear the error but keep the button disabled. Only the sixteen-digit inputs below enable
        // it.
        form.flybuysNumberEditText.setText("")
        assertFalse(form.manualAddFlybuysBtn.isEnabled)
        form.flybuysNumberEditText.setText("1234567")
        assertNotNull(form.flybuysNumberTextInputLayout.error)
        assertFalse(form.manualAddFlybuysBtn.isEnabled)
        form.flybuysNumberEditText.setText("60089412345678")
        assertNull(form.flybuysNumberTextInputLayout.error)
        assertFalse(form.manualAddFlybuysBtn.isEnabled)

        // the right shape but a wrong check digit: the shop refuses it and the app says so
        form.flybuysNumberEditText.setText("6008941234567890")
        // A 16-digit number with a wrong last digit passes the form check and enables add. It is
        // the shop's refusal dialog that rejects it.
        assertTrue(form.manualAddFlybuysBtn.isEnabled)
        form.manualAddFlybuysBtn.performClick()
        settle()
        val refused = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(refused.isShowing)
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Typing the card's own number links the card and shows the same card screen that a scan
        // leads to.
        form.flybuysNumberEditText.setText(cardNumber)
        form.manualAddFlybuysBtn.performClick()
        settle()
        checkCardAndRemove()
    }
}
