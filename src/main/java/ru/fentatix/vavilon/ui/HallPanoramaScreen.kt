/*
 * Shows one hall as a horizontally wrapping panorama with a door for each wall, and lets the user
 * turn the view by dragging, open neighbouring halls through a timed door transition, change
 * floors by stairs, and jump to fixed places. The composable keeps yaw, its coasting velocity,
 * pitch, the active transition and its progress and zoom in Compose state. A frame loop advances
 * that state, and the transition effect drives it over 1.2 s. The Canvas redraws every frame
 * through drawHall, which calls drawDoor per visible wall and reports the door hit circles back
 * into doorHits for the tap handler. The hall changes through onHallChanged, at 0.75 of a
 * transition or at once for stairs and the start button.
 */
package ru.fentatix.vavilon.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.fentatix.vavilon.R
import ru.fentatix.vavilon.core.HexAddress
import ru.fentatix.vavilon.core.Seeded
import ru.fentatix.vavilon.sound.AudioEngine

/**
 * Turns from a toward b along the shorter way round, because the difference is wrapped first.
 * Example: a=3, b=-3 gives a raw difference of -6, which wraps to about 0.283; at t=0.5 the result
 * is about 3.1416.
 */
private fun lerpAngle(a: Float, b: Float, t: Float): Float {
    return a + wrapPi(b - a) * t
}

/**
 * Wires the hall state, gestures and painter together; the hall itself is owned by the caller and
 * only requested through onHallChanged.
 */
@Composable
fun HallPanoramaScreen(
    hall: HexAddress,
    onHallChanged: (HexAddress) -> Unit,
    onOpenBook: (HexAddress) -> Unit,
    onPickBook: () -> Unit = {},
    onExitHome: () -> Unit = {},
) {
    val s = LocalStrings.current
    val ctx = LocalContext.current
    val measurer = rememberTextMeasurer()
    val scope = rememberCoroutineScope()

    // Stands in until onSizeChanged reports the real canvas size; the tap handler reads it.
    val canvasSize = remember { mutableStateOf(IntSize(1080, 1540)) }
    // Yaw, the transition, its progress and its zoom are kept as state holders so the tap handler
    // can read and write the live values, not a copy taken at composition.
    val yawState = remember { mutableFloatStateOf(0f) }
    var yaw by yawState
    // Yaw added on each frame after a drag ends, decayed by the frame loop.
    var vyaw by remember { mutableFloatStateOf(0f) }
    var pitch by remember { mutableFloatStateOf(0f) }
    val transState = remember { mutableStateOf<DoorTrans?>(null) }
    var trans by transState
    val transEState = remember { mutableFloatStateOf(0f) }
    var transE by transEState
    val zoomQState = remember { mutableFloatStateOf(0f) }
    var zoomQ by zoomQState
    // Written on every frame; the Canvas reads it so the panorama is redrawn each frame even when
    // nothing else changed.
    val frameTick = remember { mutableStateOf(0L) }
    val flash = remember { Animatable(0f) }
    val doorHits = remember { mutableStateOf<List<DoorHit>>(emptyList()) }

    // Every per-hall choice below (frame image, tint, dust) is seeded from this key, so a hall
    // looks the same on each visit.
    val seedKey = remember(hall) { hall.hall.seedKey() }
    val neighbors = remember(hall) { Hall3D.neighborsOf(hall) }
    val beacons = remember(hall) { neighbors.map { Hall3D.beaconFor(it) } }
    val frameRes = remember(seedKey) {
        Hall3D.FRAME_RES[Seeded.Rng(Seeded.hash64(seedKey)).int(Hall3D.FRAME_RES.size)]
    }
    // Keyed on the resource, so moving to a hall that picks the same frame does not decode the
    // bitmap again.
    val bitmap = remember(frameRes) { BitmapFactory.decodeResource(ctx.resources, frameRes) }
    // The tint applies saturation, then a hue turn of the same angle in degrees about all three
    // axes, then an equal gain on red, green and blue, in that order.
    val overlayPaint = remember(seedKey) {
        val r = Seeded.Rng(Seeded.hash64("$seedKey#tone"))
        val hue = r.int(23) - 11f
        val gain = 0.9f + r.int(23) / 100f
        val saturation = 0.92f + r.int(26) / 100f
        Paint().apply {
            colorFilter = ColorMatrixColorFilter(android.graphics.ColorMatrix().apply {
                setSaturation(saturation)
                postConcat(android.graphics.ColorMatrix().apply {
                    // setRotate replaces the matrix, so the green and blue turns are concatenated.
                    setRotate(0, hue)
                    postConcat(android.graphics.ColorMatrix().apply { setRotate(1, hue) })
                    postConcat(android.graphics.ColorMatrix().apply { setRotate(2, hue) })
                })
                postConcat(android.graphics.ColorMatrix().apply {
                    setScale(gain, gain, gain, 1f)
                })
            })
        }
    }

    // Fifty motes, each with four seeded values in thousandths, the first and last used as angles
    // and phases by the dust drawing.
    val dust = remember(seedKey) {
        val r = Seeded.Rng(Seeded.hash64("$seedKey#dust"))
        List(50) {
            DustMote(
                r.int(6284) / 1000f, 0.1f + r.int(251) / 1000f,
                r.int(1000) / 1000f, r.int(6284) / 1000f,
            )
        }
    }

    // Any running door transition is dropped first, so its later steps cannot swap to a different
    // hall after the stairs move.
    fun stairs(step: Int) {
        if (trans != null) { trans = null; transE = 0f; zoomQ = 0f }
        // The floor is clamped to at least 1; floor 1 with step -1 gives 0, which max turns back
        // into 1.
        val target = (hall.floor + java.math.BigInteger.valueOf(step.toLong()))
            .max(java.math.BigInteger.ONE)
        onHallChanged(hall.copy(floor = target).hall)
        AudioEngine.door(); flashStairs(scope, flash)
    }

    // animation frame loop: ticks recomposition & keeps the drift coasting
    LaunchedEffect(Unit) {
        while (true) {
            withFrameNanos { ns ->
                frameTick.value = ns
                if (trans == null) {
                    if (abs(vyaw) >= 0.0002f) { yaw += vyaw; vyaw *= (1f - 0.06f) }
                    else vyaw = 0f
                }
            }
        }
    }

    // door-crossing transition
    LaunchedEffect(trans) {
        val tr = trans ?: return@LaunchedEffect
        AudioEngine.door()
        // 1.2 s in nanoseconds. Phases as fractions t: up to 0.22 the door glows, 0.22 to 0.75 the
        // view turns and zooms, at 0.75 the hall is swapped, and the fade ends at 1.
        val dur = 1_200_000_000L
        // Timed from the first frame, on the same frame clock as every step below.
        val start = withFrameNanos { it }
        while (true) {
            var done = false
            withFrameNanos { ns ->
                val t = (ns - start).toFloat() / dur
                transE = t
                if (t >= 0.22f && t < 0.75f) {
                    val z = ((t - 0.22f) / 0.53f).coerceIn(0f, 1f)
                    // The turn runs 1.4 times faster than the zoom, so it is complete at z of
                    // about 0.714 and the last part is a straight dive. At t=0.5: z is about
                    // 0.528, az about 0.74, zoomQ about 0.542.
                    val az = (z * 1.4f).coerceAtMost(1f)
                    yaw = lerpAngle(tr.fromYaw, tr.targetYaw, az)
                    zoomQ = z * z * (3f - 2f * z)
                } else zoomQ = 0f
                // The swapped flag makes the hall change happen once even though several frames
                // pass t=0.75.
                if (t >= 0.75f && !tr.swapped) { tr.swapped = true; onHallChanged(tr.to) }
                if (t >= 1f) done = true
            }
            if (done) break
        }
        // Leaves the view squarely facing the target direction with no tilt or drift.
        yaw = wrapPi(tr.targetYaw); pitch = 0f; vyaw = 0f
        transE = 0f; trans = null
    }

    Box(Modifier.fillMaxSize().background(Color(0xFF0B0A14))) {
        Canvas(
            Modifier
                .fillMaxSize()
                .pointerInput(hall) {
                    detectDragGestures(
                        onDragStart = { vyaw = 0f },
                        onDrag = { change, drag ->
                            change.consume()
                            yaw -= drag.x * 0.0050f
                            vyaw = -drag.x * 0.0050f
                            pitch = (pitch - drag.y * 0.0020f).coerceIn(-0.25f, 0.25f)
                        },
                    )
                }
                // Hit circles come from the last drawn frame, so only doors drawn on screen can
                // be tapped.
                .pointerInput(
                    hall, neighbors,
                    hallTapHandler(doorHits, neighbors, hall, onOpenBook, transState, canvasSize, transEState, zoomQState, yawState),
                )
                .onSizeChanged { canvasSize.value = it },
        ) {
            // Reading the tick here subscribes the draw block to it.
            frameTick.value
            // The painter's second callback value is ignored; only the hit list is stored.
            drawHall(
                hall, bitmap, overlayPaint, yaw, pitch, trans, transE, zoomQ,
                dust, beacons, neighbors, measurer,
                onDoors = { hits, _ -> doorHits.value = hits }, s[R.string.locked_label],
            )
        }

        // dark flash on stairs
        if (flash.value > 0.01f) {
            Box(Modifier.fillMaxSize().background(Color(0xFF040309).copy(alpha = flash.value)))
        }

        // hall identifier plate
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .padding(top = 14.dp)
                .background(
                    Brush.verticalGradient(listOf(Color(0xFFC9A24B), Color(0xFF7C5F2A))),
                    RoundedCornerShape(9.dp),
                )
                .padding(horizontal = 20.dp, vertical = 6.dp),
        ) {
            Text(
                text = hall.hallString(),
                color = Color(0xFF241A06),
                style = MaterialTheme.typography.titleMedium,
                fontFamily = FontFamily.Serif,
            )
        }

        // controls: to-start, my-hexagon(home), stairs, take-book
        TextButton(onClick = { if (trans == null) { onHallChanged(HexAddress(1, 1, 1)); yaw = 0f; pitch = 0f; vyaw = 0f } },
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 4.dp, top = 6.dp)
                .defaultMinSize(minWidth = 120.dp, minHeight = 44.dp),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)) {
            Text(s[R.string.to_start], color = VavilonColors.amber, style = MaterialTheme.typography.labelMedium)
        }
        // my hexagon
        TextButton(onClick = onExitHome,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 4.dp, top = 58.dp)
                .defaultMinSize(minWidth = 120.dp, minHeight = 44.dp),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp)) {
            Text(s[R.string.my_hexagon], color = VavilonColors.lavender, style = MaterialTheme.typography.labelMedium)
        }
        // stairs: arrows only, no text
        Column(
            Modifier.align(Alignment.CenterEnd).padding(end = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Down is disabled on floor 1 and during a transition; up stays enabled because
            // stairs() cancels the transition.
            val canDown = hall.floor > java.math.BigInteger.ONE && trans == null
            IconButton(onClick = { stairs(+1) }) {
                Icon(Icons.Filled.KeyboardArrowUp, s[R.string.floor_up], tint = VavilonColors.amber)
            }
            IconButton(onClick = { stairs(-1) }, enabled = canDown) {
                Icon(
                    Icons.Filled.KeyboardArrowDown, s[R.string.floor_down],
                    tint = if (canDown) VavilonColors.amber else VavilonColors.parchmentDim,
                )
            }
        }
        // take a book (at the bottom, away from the floor controls on the right)
        androidx.compose.foundation.layout.Column(
            Modifier.align(Alignment.BottomCenter).padding(bottom = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Button(
                onClick = onPickBook,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = VavilonColors.amber, contentColor = VavilonColors.coal,
                ),
            ) { Text(s[R.string.take_book], style = MaterialTheme.typography.titleMedium) }
            Spacer(Modifier.height(8.dp))
            Text(
                text = s[R.string.explore_hint],
                modifier = Modifier.background(Color(0x990A0814), RoundedCornerShape(999.dp)).padding(horizontal = 14.dp, vertical = 6.dp),
                color = Color(0xCCD9B47C), style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Runs in the screen's scope so the click returns at once; the overlay snaps to 0.9 alpha and
 * fades to 0 over 300 ms.
 */
private fun flashStairs(scope: CoroutineScope, flash: Animatable<Float, *>) {
    scope.launch {
        flash.snapTo(0.9f)
        flash.animateTo(0f, tween(300))
    }
}

// ---------------------------------------------------------------------------
// Panorama painter
// ---------------------------------------------------------------------------

private fun DrawScope.drawHall(
    hall: HexAddress,
    bitmap: Bitmap,
    paint: Paint,
    yaw: Float,
    pitch: Float,
    trans: DoorTrans?,
    transE: Float,
    zoomQ: Float,
    dust: List<DustMote>,
    beacons: List<Boolean>,
    neighbors: List<HexAddress>,
    textMeasurer: TextMeasurer,
    onDoors: (List<DoorHit>, Int) -> Unit,
    // format pattern for the plate of a locked door
    lockedPattern: String = "%1\$s · заперта",
) {
    val W = size.width
    val H = size.height
    // Wall-clock seconds, used only for flicker, dust and beacon pulses, not for the transition
    // timing.
    val t = System.nanoTime() / 1_000_000_000f

    // seamless wrap: tile the panorama horizontally (scaled to canvas height)
    val scale = H / bitmap.height * 1.12f * (1f + zoomQ * 0.6f)
    val dw = bitmap.width * scale
    val dh = bitmap.height * scale
    // One tile spans π radians, so a plain tile and a mirrored tile together cover a full turn.
    val pxPerRad = dw / PI.toFloat()
    // Pitch moves the image by up to 0.25 × 0.30, that is 7.5% of the canvas height.
    val yTop = (H - dh) / 2f - pitch * H * 0.30f
    // Yaw is brought into [0, 2π) before conversion, so yaw -0.5 becomes about 5.783 rad of
    // offset.
    val xOff = ((yaw % (2 * PI).toFloat() + (2 * PI).toFloat()) % (2 * PI).toFloat()) * pxPerRad

    val nc = drawContext.canvas.nativeCanvas
    // Starts one tile left of the one under the screen's left edge and tries four tiles, skipping
    // any fully off screen.
    val startI = (xOff / dw).toInt() - 1
    for (i in startI..startI + 3) {
        val dx = -xOff + i * dw
        if (dx > W || dx + dw < 0f) continue
        val m = Matrix()
        m.setScale(dw / bitmap.width, dh / bitmap.height)
        m.postTranslate(dx, yTop)
        // Odd tiles are mirrored about their centre so neighbouring edges match; Kotlin gives -1 %
        // 2 = -1, so tile -1 is mirrored too, keeping the alternation across zero.
        if (i % 2 != 0) m.postScale(-1f, 1f, dx + dw / 2f, yTop + dh / 2f)
        nc.drawBitmap(bitmap, m, paint)
    }

    // wall torches — small warm lights distributed along the tiled panorama
    val torchFracs = listOf(0.16f, 0.50f, 0.84f)
    for (i in startI..startI + 3) {
        val dx = -xOff + i * dw
        if (dx > W || dx + dw < 0f) continue
        for ((ti, tf) in torchFracs.withIndex()) {
            val tx = dx + tf * dw
            val ty = yTop + dh * 0.52f
            if (tx < -H || tx > W + H) continue
            // Two sine terms keep the flicker factor between about 0.42 and 1.08.
            val flick = 0.75f + 0.25f * sin(5.1f * t + ti * 2.3f + i) + 0.08f * sin(19.3f * t + ti)
            drawCircle(
                Brush.radialGradient(
                    listOf(Color(0xFFFFC45C).copy(alpha = 0.16f * flick), Color(0xFFFFC45C).copy(alpha = 0f)),
                    Offset(tx, ty), H * 0.17f,
                ),
                H * 0.17f, Offset(tx, ty),
            )
        }
    }

    // doors
    val hits = ArrayList<DoorHit>(Hall3D.WALLS)
    for (i in 0 until Hall3D.WALLS) {
        val angle = i * 60f * PI.toFloat() / 180f
        val delta = wrapPi(angle - yaw)
        if (abs(delta) >= Hall3D.DOOR_VIS_RAD) continue
        // The door is placed with the same pixels per radian as the panorama, so it stays fixed
        // against the wall as yaw changes.
        val x = W / 2f + delta * pxPerRad
        val doorW = (pxPerRad * 0.30f).coerceAtLeast(58f)
        drawDoor(
            x, doorW, i, neighbors[i], neighbors[i] == hall, lockedPattern,
            beacons[i], trans?.w ?: -1, transE, t, H, textMeasurer,
        )
        // The door spans 0.545 H to 0.845 H in drawDoor, so 0.695 H is its vertical centre and
        // half its width is the tap radius.
        hits += DoorHit(i, x, H * 0.69500005f, doorW / 2f)
    }
    onDoors(hits, hits.size * 7 + neighbors.hashCode())

    // dust
    for (p in dust) {
        // Motes sway horizontally across up to 45% of the width each side of centre and bob by 5%
        // of the height.
        val px = W / 2f + sin(p.a + p.sp * t * 0.2f + p.ph) * W * 0.45f
        val py = H * 0.15f + p.y0 * H * 0.70f + H * 0.05f * sin(t * 0.6f + p.ph)
        val a = 0.10f + 0.25f * abs(sin(t * 0.5f + p.ph))
        drawCircle(Color(0xFFE8C478).copy(alpha = a), (0.0035f * W).coerceAtLeast(0.6f), Offset(px, py))
    }

    // vignette
    drawRect(
        Brush.radialGradient(
            listOf(Color(0x0005040C), Color(0xDB05040C)),
            Offset(W / 2f, H / 2f), max(W, H) * 0.72f,
        ),
        Offset(W / 2f - max(W, H) * 0.72f, H / 2f - max(W, H) * 0.72f),
        Size(max(W, H) * 1.44f, max(W, H) * 1.44f),
    )
    // door-dive darkening
    if (transE >= 0.22f && transE < 0.75f) {
        val z = ((transE - 0.22f) / 0.53f).coerceIn(0f, 1f)
        val darkAlpha = z * z * (3f - 2f * z) * 0.5f
        drawRect(Color(0xFF04030A).copy(alpha = darkAlpha), Offset.Zero, size)
    } else if (transE >= 0.75f) {
        // From the hall swap at 0.75 the screen starts at 0.94 opacity and fades linearly to clear
        // at t=1.
        val k = (1f - (transE - 0.75f) / 0.25f).coerceIn(0f, 1f)
        drawRect(Color(0xFF04030A).copy(alpha = 0.94f * k), Offset.Zero, size)
    }
}

/**
 * Draws one door at horizontal centre x: floor shadow, panel with optional glow, seam, edge, knob,
 * beacon strip and a name plate above it.
 */
private fun DrawScope.drawDoor(
    x: Float,
    doorW: Float,
    index: Int,
    neighborHall: HexAddress,
    locked: Boolean,
    lockedPattern: String,
    beacon: Boolean,
    transW: Int,
    transE: Float,
    t: Float,
    h: Float,
    textMeasurer: TextMeasurer,
) {
    val bottom = h * 0.845f
    val doorH = h * 0.3f
    val top = bottom - doorH
    // Radius of the two rounded top corners.
    val r = doorW * 0.42f
    // The door lights up over the first phase (to 0.22) and stays lit while the view dives in.
    val glow = if (transW == index) { if (transE < 0.22f) transE / 0.22f else 1f } else 0f

    // floor shadow
    val shadowR = doorW * 0.8f
    drawOval(
        Brush.radialGradient(
            listOf(Color(0x9904030A), Color(0x0004030A)),
            Offset(x, bottom), shadowR,
        ),
        Offset(x - shadowR, bottom - h * 0.018f),
        Size(shadowR * 2f, h * 0.036f),
    )

    // door panel path
    val panel = Path().apply {
        // Traced from bottom left, up, round the top corners with quadratic curves, and down to
        // bottom right.
        moveTo(x - doorW / 2f, bottom)
        lineTo(x - doorW / 2f, top + r)
        quadraticBezierTo(x - doorW / 2f, top, x - doorW / 2f + r, top)
        lineTo(x + doorW / 2f - r, top)
        quadraticBezierTo(x + doorW / 2f, top, x + doorW / 2f, top + r)
        lineTo(x + doorW / 2f, bottom)
        close()
    }
    drawPath(panel, Color(0xFF07060F))
    drawPath(
        panel,
        Brush.verticalGradient(listOf(Color(0xFF0A0818), Color(0xFF040310)), top, bottom),
    )
    if (glow > 0f) {
        drawPath(
            panel,
            Brush.verticalGradient(
                listOf(Color(0xFFFFCE70).copy(alpha = 0.95f * glow), Color(0xFF96601E).copy(alpha = 0.80f * glow)),
                top, bottom,
            ),
        )
    }

    // seam
    drawLine(Color(0xD9463420), Offset(x, top + doorW * 0.10f), Offset(x, bottom), (doorW * 0.03f).coerceAtLeast(1f))

    // threshold glow
    if (glow > 0f) {
        drawOval(
            Color(0xFFFFCC74).copy(alpha = 0.32f * glow),
            Offset(x - doorW * 0.62f, bottom + h * 0.012f - h * 0.02f),
            Size(doorW * 1.24f, h * 0.04f),
        )
    }

    // iron edge
    drawPath(panel, Color(0xFF5A442C), style = Stroke(width = (doorW * 0.05f).coerceAtLeast(1.5f)))

    // knob
    drawCircle(
        Color(0xE6E8B44C),
        (doorW * 0.035f).coerceAtLeast(1.6f),
        Offset(x + doorW / 2f - doorW * 0.14f, bottom - doorH * 0.42f),
    )

    // beacon strip
    if (beacon && glow <= 0f) {
        // The beacon pulses between 0.12 and 0.48 alpha and is hidden while the door glows.
        val ba = 0.30f + 0.18f * sin(t * 3.1f + index * 1.7f)
        drawRect(
            Color(0xFFF0B542).copy(alpha = ba),
            Offset(x - doorW / 2f + doorW * 0.06f, bottom - 2f),
            Size(doorW * 0.88f, 4f),
        )
        drawOval(
            Color(0xFFF0B542).copy(alpha = ba * 0.5f),
            Offset(x - doorW * 0.62f, bottom + h * 0.012f - h * 0.02f),
            Size(doorW * 1.24f, h * 0.04f),
        )
    }

    // plate
    val plateW = doorW * 0.72f
    // The plate is at least 14 px high and sits 8 px above the door top.
    val plateH = (doorW * 0.16f).coerceAtLeast(14f)
    val plateLeft = x - plateW / 2f
    val plateTop = top - plateH - 8f
    drawRoundRect(
        Brush.verticalGradient(listOf(Color(0xFFC9A24B), Color(0xFF7C5F2A)), plateTop, plateTop + plateH),
        Offset(plateLeft, plateTop), Size(plateW, plateH),
        androidx.compose.ui.geometry.CornerRadius(4f),
    )
    drawRoundRect(
        Color(0xE632240A),
        Offset(plateLeft, plateTop), Size(plateW, plateH),
        androidx.compose.ui.geometry.CornerRadius(4f),
        style = Stroke(1f),
    )
    val plateText = if (locked) {
        // The pattern's %1$s slot receives the neighbour's hall string.
        lockedPattern.format(neighborHall.hallString())
    } else {
        neighborHall.hallString()
    }
    // Scale the font with the door, like a plaque on a wall.
    val fontPx = max(9f, doorW * 0.13f)
    val res = textMeasurer.measure(
        plateText,
        TextStyle(color = Color(0xFF241A06), fontSize = fontPx.toSp(), fontFamily = FontFamily.Serif),
    )
    // Centres the measured text on the plate.
    drawText(res, topLeft = Offset(x - res.size.width / 2f, plateTop + plateH / 2f - res.size.height / 2f))
}

/** Normalize an angle to (-PI, PI]. */
fun wrapPi(a: Float): Float {
    // Steps by 2π until in range. Example: 7 becomes about 0.717, and -π becomes π.
    var x = a
    while (x > PI) x -= (PI * 2).toFloat()
    while (x <= -PI) x += (PI * 2).toFloat()
    return x
}
