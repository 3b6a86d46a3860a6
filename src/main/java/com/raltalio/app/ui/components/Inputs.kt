/*
 * Form input composables. Every text input goes through one private OutlinedTextField wrapper,
 * LabeledField, which turns nullable texts and icons into optional slots, picks the keyboard and
 * password masking, and makes the field single-line only when minLines is 1. The public helpers
 * differ only in which wrapper options they expose: search, plain text, numeric or password,
 * labelled input with an Optional note, and taka amounts. SelectField keeps its own open flag and
 * lays a tap target over a read-only field to open a dropdown. The stepper, the chip row and the
 * clearable chips keep no state and report taps through callbacks.
 */
package com.raltalio.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** The one text field all the helpers below share. */
@Composable
private fun LabeledField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String?,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    supporting: String? = null,
    leading: ImageVector? = null,
    prefix: String? = null,
    error: Boolean = false,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    password: Boolean = false,
    keyboard: KeyboardType = KeyboardType.Text,
    minLines: Int = 1,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Each nullable text or icon becomes a slot only when non-null, so a null label leaves no
    // empty label space. A password field asking for a number keyboard switches to NumberPassword;
    // every other keyboard is kept as given. With minLines 3 the field is multi-line and starts
    // three lines tall.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        readOnly = readOnly,
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        leadingIcon = leading?.let { { Icon(it, contentDescription = null) } },
        trailingIcon = trailing,
        prefix = prefix?.let { { Text(it) } },
        supportingText = supporting?.let { { Text(it) } },
        isError = error,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password && keyboard == KeyboardType.Number) KeyboardType.NumberPassword else keyboard),
        singleLine = minLines == 1,
        minLines = minLines,
        shape = RoundedCornerShape(12.dp),
    )
}

/** Search box; callers name its value/callback value+onValueChange or query+onQueryChange. */
@Composable
fun SearchField(
    value: String = "",
    onValueChange: (String) -> Unit = {},
    placeholder: String = "Search",
    query: String = value,
    onQueryChange: (String) -> Unit = onValueChange,
) {
    // query and onQueryChange default to value and onValueChange, so callers may pass either pair;
    // if both are passed, the query pair wins. The field has no label and a leading search icon.
    LabeledField(query, onQueryChange, label = null, placeholder = placeholder, leading = Icons.Filled.Search)
}

@Composable
fun SearchBar(query: String, onQueryChange: (String) -> Unit, placeholder: String) {
    // Fixed-signature wrapper that always uses the query pair of SearchField.
    SearchField(query = query, onQueryChange = onQueryChange, placeholder = placeholder)
}

@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String? = null,
    supportingText: String? = null,
    minLines: Int = 1,
) {
    // Text keyboard only; a minLines above 1 makes the field multi-line.
    LabeledField(value, onValueChange, label, placeholder = placeholder, supporting = supportingText, minLines = minLines)
}

@Composable
fun Field(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    number: Boolean = false,
    enabled: Boolean = true,
    password: Boolean = false,
) {
    // number picks the numeric keyboard; together with password it becomes NumberPassword in
    // LabeledField.
    LabeledField(
        value, onValueChange, label, enabled = enabled, password = password,
        keyboard = if (number) KeyboardType.Number else KeyboardType.Text,
    )
}

/** Form input; an [optional] field says so under it. */
@Composable
fun DistInput(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    leading: ImageVector? = null,
    error: Boolean = false,
    supporting: String? = null,
    optional: Boolean = false,
    keyboard: KeyboardType = KeyboardType.Text,
) {
    // optionalNote merges the optional flag into the supporting text, so both can show on one
    // line.
    LabeledField(
        value, onChange, label, leading = leading, error = error, keyboard = keyboard,
        supporting = optionalNote(optional, supporting),
    )
}

/** Amount in taka, typed as a decimal. */
@Composable
fun MoneyInput(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    leading: ImageVector? = null,
    error: Boolean = false,
    optional: Boolean = false,
) {
    // The taka sign is a visual prefix only; the value string stays exactly as typed, with no
    // parsing or formatting here.
    LabeledField(
        value, onChange, label, leading = leading, error = error, prefix = "৳",
        keyboard = KeyboardType.Decimal, supporting = optionalNote(optional, null),
    )
}

/**
 * Not optional returns supporting unchanged, even when it is null; optional with no text gives
 * "Optional"; optional with "Max 20" gives "Optional · Max 20".
 */
private fun optionalNote(optional: Boolean, supporting: String?): String? = when {
    !optional -> supporting
    supporting == null -> "Optional"
    else -> "Optional · $supporting"
}

/** Read-only field that opens a menu of [options]. */
@Composable
fun SelectField(
    label: String,
    value: String,
    options: List<String>,
    modifier: Modifier = Modifier,
    onSelect: (String) -> Unit,
) {
    // The open flag is local to this call site and starts closed again if the field leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        // A no-op change handler plus readOnly means the value changes only through onSelect and
        // the caller.
        LabeledField(
            value, {}, label, readOnly = true,
            trailing = { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) },
        )
        // This overlay is drawn after the field and sized to it, so it sits on top and receives
        // the tap that opens the menu.
        Box(Modifier.matchParentSize().clickable { expanded = true })
        // Picking an option closes the menu and then reports it; dismissing closes it with no
        // selection.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { expanded = false; onSelect(option) })
            }
        }
    }
}

/** Minus / count / plus; minus is disabled at [minQty]. */
@Composable
fun QtyStepper(displayQty: Int, onDecrement: () -> Unit, onIncrement: () -> Unit, minQty: Int = 0) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Minus is enabled only while the count is above minQty, so with the default 0 a count of
        // 0 disables it. Plus is never disabled, so any upper bound is up to the caller.
        FilledTonalIconButton(onClick = onDecrement, enabled = displayQty > minQty, modifier = Modifier.size(34.dp)) {
            Icon(Icons.Filled.Remove, contentDescription = "Decrease")
        }
        Text(
            displayQty.toString(),
            modifier = Modifier.widthIn(min = 36.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        FilledTonalIconButton(onClick = onIncrement, modifier = Modifier.size(34.dp)) {
            Icon(Icons.Filled.Add, contentDescription = "Increase")
        }
    }
}

/** Single choice among [options] (key to label), shown as a scrolling row of chips. */
@Composable
fun <T> DSegmented(options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A chip is selected when its key equals selected by T's equals, so duplicate keys would
        // all show as selected.
        options.forEach { (key, label) ->
            FilterChip(selected = key == selected, onClick = { onSelect(key) }, label = { Text(label) })
        }
    }
}

/** Chips for the active filters; tapping one clears it. A null or blank value shows no chip. */
@Composable
fun FilterClearChips(
    first: String?,
    onClearFirst: () -> Unit,
    firstLabel: String,
    second: String?,
    onClearSecond: () -> Unit,
    secondLabel: String,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Both filters take the same path, so zero, one or two chips appear. Chip text reads
        // "label: value", for example "Route: North", and a tap anywhere on the chip calls its
        // clear callback.
        listOf(Triple(first, onClearFirst, firstLabel), Triple(second, onClearSecond, secondLabel)).forEach { (value, onClear, label) ->
            if (!value.isNullOrBlank()) {
                InputChip(
                    selected = true,
                    onClick = onClear,
                    label = { Text("$label: $value") },
                    trailingIcon = { Icon(Icons.Filled.Close, contentDescription = "Clear $label", modifier = Modifier.size(16.dp)) },
                )
            }
        }
    }
}
