package stream.fantasyradio.player

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Any caller modifier is applied before clickable.
 */
@Composable private fun SmallAction(text:String,palette:Palette,modifier:Modifier=Modifier,onClick:()->Unit){Text(text,color=Color(palette.primary),fontWeight=FontWeight.SemiBold,modifier=modifier.clickable(onClick=onClick))}
/**
 * The button fills the width at a fixed 50 dp height.
 */
@Composable private fun SmallRoundButton(text:String,palette:Palette,onClick:()->Unit){Button(onClick=onClick,colors=ButtonDefaults.buttonColors(containerColor=Color(palette.primarySoft),contentColor=Color(palette.text)),modifier=Modifier.fillMaxWidth().height(50.dp),shape=RoundedCornerShape(18.dp)){Text(text)}}
/**
 * Scale and glow use different durations (950 and 1150 ms), so the pulse and the glow drift in and
 * out of step instead of peaking together. The halo's size is 122.dp times s, which ranges from
 * about 112 to 132 dp, and this size change takes part in layout. The halo's alpha runs from 0.18
 * to 0.42 of the primary colour.
 */
@Composable private fun SplashScreen(p:Palette,config:RemoteAppConfig){val transition=rememberInfiniteTransition(label="logo");val s by transition.animateFloat(0.92f,1.08f,infiniteRepeatable(tween(950,easing=FastOutSlowInEasing),RepeatMode.Reverse),label="logoScale");val g by transition.animateFloat(0.18f,0.42f,infiniteRepeatable(tween(1150,easing=FastOutSlowInEasing),RepeatMode.Reverse),label="logoGlow");Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(p.header),Color(p.bg),Color(p.bg))))){Column(Modifier.fillMaxSize().padding(horizontal=30.dp),verticalArrangement=Arrangement.Center,horizontalAlignment=Alignment.CenterHorizontally){Box(contentAlignment=Alignment.Center){Box(Modifier.size(122.dp*s).clip(CircleShape).background(Brush.radialGradient(listOf(Color(p.primary).copy(g),Color.Transparent))))
                // A blank logoUrl falls back to the initials. Either way, graphicsLayer scales
                // only the drawing, so the 104 dp slot never changes its layout size. The name is
                // capped at two lines.
                if(config.logoUrl.isNotBlank()){NativeAsyncImage(config.logoUrl,config.name,palette=p,modifier=Modifier.size(104.dp).clip(CircleShape).graphicsLayer{scaleX=s;scaleY=s},contentScale=ContentScale.Fit)}else{Text(config.initials,color=Color(p.primary),fontSize=38.sp,fontWeight=FontWeight.Black,modifier=Modifier.graphicsLayer{scaleX=s;scaleY=s})}};Spacer(Modifier.height(20.dp));Text(config.name,color=Color(p.text),fontSize=28.sp,fontWeight=FontWeight.Black,textAlign=TextAlign.Center,maxLines=2,overflow=TextOverflow.Ellipsis);Spacer(Modifier.height(18.dp));CircularProgressIndicator(color=Color(p.primary),strokeWidth=3.dp,modifier=Modifier.size(24.dp))}}}
