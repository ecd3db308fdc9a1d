/*
 * Cycles ad images on a countdown: each tick decodes the current ad's base64 image into the
 * fragment's ad view, then advances an index shared with the caller through a Ref.IntRef, and
 * finishing the countdown resets that index to 0.
 */
package app.xboard.ui

import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.util.Base64
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.ADVo
import kotlin.jvm.internal.Ref

class AdCarouselTimer(private val ads:List<ADVo>,private val index:Ref.IntRef,private val fragment: SearchFragment,private val lastIndex:Int,m:Long,c:Long) : CountDownTimer(m,c) {
    override fun onFinish() {
        index.element= 0
    }
    override fun onTick(millisUntilFinished: Long) {
        try {
            // The ad content embeds the image as base64 data inside an img tag
            val image = ads[index.element].content.split("base64,")[1].replace("\" width=\"100%\">","")
            val imageByte = Base64.decode(image,Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(imageByte,0,imageByte.size)
            fragment.adImg.setImageBitmap(bitmap)
        }catch (e:Exception){
            e.printStackTrace()
        }
        // With lastIndex 2 the order is 0, 1, 2, 0. A failed decode is only logged, and the index
        // still advances.
        if(index.element<lastIndex){
            index.element +=1
        }else{
            index.element=0
        }
    }
}
