/*
 * Parses a price formula once into a syntax tree and evaluates that tree against named variable
 * values using fixed-point Long arithmetic. parse splits the text into tokens and runs a
 * recursive-descent ExpressionParser, which builds Node objects and collects the referenced
 * variable names; the two are then wrapped in a PriceFormula. A syntax problem travels as a
 * SyntaxException and becomes a SyntaxError result. evaluate resolves variables
 * case-insensitively, walks the tree with evalNode, and keeps every intermediate value scaled by
 * 10^8 and range-checked before toPrice rounds it to a Price. Evaluation failures travel as
 * EvaluationException and come back as FormulaValue.Error rather than being thrown to the caller.
 */
package com.dortano.core.common.formula

import com.dortano.core.common.value.FpRounding
import com.dortano.core.common.value.Price
import com.dortano.core.common.value.PriceVariableValue
import com.dortano.core.common.value.maxValue
import com.dortano.core.common.value.multiplyDivide
import com.dortano.core.common.value.parse
import com.dortano.core.common.value.powersOfTen
import kotlin.math.abs

/**
 * A parsed price formula.
 *
 * Instances come from [PriceFormula.Evaluator.parse]; a parsed formula can be
 * evaluated many times. Instances cannot be constructed directly.
 */
class PriceFormula
    /**
     * Private, so the root and the variable set of an instance always come from the same
     * ExpressionParser run.
     */
    private constructor(
        private val root: Node,
        /** The referenced variable names, in uppercase, in order of first appearance. */
        val variables: Set<String>,
    ) {
        /** True when the formula is a number literal, possibly negated. */
        val isConstant: Boolean get() = root.isConstant

        /**
         * Evaluates the formula with [variables].
         *
         * Keys that are valid variable names are matched by their uppercase
         * form; a name present in more than one casing (`id` and `Id`) has no
         * unique value and counts as missing. A referenced variable without a
         * value fails the evaluation with an UNKNOWN_VARIABLE [FormulaValue.Error]
         * listing the missing names.
         */
        fun evaluate(variables: Map<String, PriceVariableValue>): FormulaValue {
            // Keys that fail isValidVariableName are dropped, and the rest are grouped by their
            // uppercase form, so {"price": a, "PRICE": b} gives PRICE -> [a, b].
            val uppercased: Map<String, List<PriceVariableValue>> =
                variables
                    .asSequence()
                    .filter { isValidVariableName(it.key) }
                    .groupBy({ it.key.uppercase() }, { it.value })
            // Only names with exactly one value survive. In the example above PRICE is dropped
            // and, if the formula references it, reported as missing. Extra keys the formula never
            // uses do no harm.
            val resolved: Map<String, PriceVariableValue> =
                uppercased.mapNotNull { (name, values) -> values.singleOrNull()?.let { name to it } }.toMap()
            // Sorted alphabetically for the message, so the order is not the first-appearance
            // order of variables; referencing COST and then BASE, with both absent, gives "BASE,
            // COST".
            val missing: List<String> = this.variables.filter { it !in resolved }.sorted()
            if (missing.isNotEmpty()) {
                return FormulaValue.Error(FormulaErrorKind.UNKNOWN_VARIABLE, missing.joinToString(", "))
            }
            // Every referenced name is in resolved once the missing check above has passed, so the
            // getValue lookup in evalNode cannot miss.
            return try {
                toPrice(evalNode(root, resolved))
            } catch (e: EvaluationException) {
                FormulaValue.Error(e.kind, e.detail)
            }
        }

        /** A lexical token; [position] is its character index into the formula. */
        private class Token(val type: TokenType, val text: String, val position: Int)

        private enum class TokenType { NUMBER, NAME, OPERATOR }

        /** The syntax tree of a formula. */
        private sealed interface Node {
            /** True for a number literal and for a negation of a constant node. */
            val isConstant: Boolean
                get() =
                    when (this) {
                        is NumberLiteral -> true
                        is Negate -> operand.isConstant
                        else -> false
                    }

            /**
             * A literal in parentheses, or with a unary plus, also ends up as this node, because
             * neither creates a node of its own.
             */
            class NumberLiteral(
                /** The typed literal, e.g. `.5`; evaluation reports errors against it. */
                val text: String,
                /** The literal scaled by 10^8, or null when it cannot be represented. */
                val value: Long?,
            ) : Node

            /** A variable reference in its canonical uppercase [name]. */
            class VariableRef(val name: String) : Node

            /**
             * Produced by a unary minus. It needs no range check because checkRange bounds values
             * symmetrically, so negating an in-range value stays in range.
             */
            class Negate(val operand: Node) : Node

            /** A `+`, `-`, `*`, or `/` [operator] applied to [left] and [right]. */
            class BinaryOp(
                val operator: Char,
                val left: Node,
                val right: Node,
            ) : Node

            /** A round/roundup/rounddown of [argument] to [decimalPlaces] (0 to 4). */
            class RoundCall(
                val function: FormulaFunction,
                val argument: Node,
                val decimalPlaces: Int,
            ) : Node

            /** A multiple of [multiple] (scaled, positive) below or above [argument]. */
            class FloorCeilingCall(
                val function: FormulaFunction,
                val argument: Node,
                val multiple: Long,
            ) : Node

            /** A min/max of [arguments]. */
            class FunctionCall(
                val function: FormulaFunction,
                val arguments: List<Node>,
            ) : Node
        }

        /** Tokenizes, syntax-checks, and evaluates formulas. */
        companion object Evaluator {
            /**
             * The same character rules the tokenizer uses for NAME tokens. The 32-character limit
             * is checked separately.
             */
            private val namePattern: Regex = Regex("[A-Za-z][A-Za-z0-9_]*")

            /**
             * Parses the [formula] into a reusable [PriceFormula], reporting
             * the first syntax error with a position into the formula. Blank
             * formulas parse to [FormulaParseResult.Blank], not to an error.
             */
            fun parse(formula: String): FormulaParseResult {
                // Only these four whitespace characters count as blank. The tokenizer skips only
                // spaces and tabs, so a newline inside a non-blank formula is reported as an
                // unexpected character.
                if (formula.all { it == ' ' || it == '\t' || it == '\n' || it == '\r' }) {
                    return FormulaParseResult.Blank
                }
                // Checked before tokenizing, and the error position is the limit itself rather
                // than the formula's length.
                if (formula.length > 256) {
                    return FormulaParseResult.SyntaxError(
                        position = 256,
                        message = "Formulas can be at most 256 characters",
                    )
                }
                return try {
                    val tokens: List<Token> = tokenize(formula)
                    val parser = ExpressionParser(tokens, formula.length)
                    val root: Node = parser.parseExpression()
                    // parseExpression stops at the first token it cannot continue with, such as a
                    // stray ')' or a second number, so this call turns any leftover tokens into an
                    // error.
                    parser.expectEnd()
                    FormulaParseResult.Expression(PriceFormula(root, parser.names))
                } catch (e: SyntaxException) {
                    FormulaParseResult.SyntaxError(e.position, e.message ?: "Invalid formula")
                }
            }

            /** Parses [formula] and [PriceFormula.evaluate]s it with [variables]. */
            fun evaluate(
                formula: String,
                variables: Map<String, PriceVariableValue>,
            ): FormulaValue =
                when (val parsed: FormulaParseResult = parse(formula)) {
                    // A blank formula evaluates to Blank, not to an error or to zero.
                    FormulaParseResult.Blank -> FormulaValue.Blank
                    is FormulaParseResult.Expression -> parsed.formula.evaluate(variables)
                    is FormulaParseResult.SyntaxError -> FormulaValue.Error(FormulaErrorKind.SYNTAX, parsed.message)
                }

            /** Whether [name] is a valid price-variable name: 1 to 32 of `A-Z`, `a-z`, `0-9`, `_`, starting with a letter. */
            fun isValidVariableName(name: String): Boolean =
                name.length <= 32 && namePattern.matches(name)

            /**
             * Rounds a value scaled by 10^8 to the price's precision with
             * half-even and wraps it in [FormulaValue]; a price outside the
             * valid range becomes an OUT_OF_RANGE error.
             */
            private fun toPrice(scaled: Long): FormulaValue {
                // Dividing by powersOfTen[4] drops four of the eight decimal places with half-even
                // rounding. For example, 1.23455 is scaled to 123_455_000 and becomes 12_346,
                // while 1.23445 becomes 12_344.
                val price =
                    Price(
                        multiplyDivide(
                            scaled,
                            1L,
                            divisor = powersOfTen[4],
                            rounding = FpRounding.HALF_EVEN,
                        ),
                    )
                // The final range is decided by Price.isValid. checkRange has already bounded the
                // value against maxValue, but at a different scale.
                return if (price.isValid) {
                    FormulaValue.Value(price)
                } else {
                    FormulaValue.Error(FormulaErrorKind.OUT_OF_RANGE, "The price is too large")
                }
            }

            /** Evaluates [node] to a value scaled by 10^8. */
            private fun evalNode(
                node: Node,
                variables: Map<String, PriceVariableValue>,
            ): Long =
                when (node) {
                    is Node.NumberLiteral ->
                        checkRange(
                            node.value ?: throw EvaluationException(FormulaErrorKind.OVERFLOW, node.text),
                        )
                    is Node.VariableRef ->
                        checkRange(variables.getValue(node.name).rawValue, subject = node.name)
                    is Node.Negate -> -evalNode(node.operand, variables)
                    is Node.BinaryOp -> {
                        // Both operands are evaluated, left first, before the operator is applied,
                        // so an error in the left operand is the one reported.
                        val left: Long = evalNode(node.left, variables)
                        val right: Long = evalNode(node.right, variables)
                        // Multiplication divides the raw product by 10^8 to restore the scale: 2.5
                        // * 4 is 250_000_000 * 400_000_000 / 10^8 = 1_000_000_000, that is 10.
                        // Division scales the dividend up first, so 1 / 3 gives 33_333_333 after
                        // half-even rounding.
                        when (node.operator) {
                            '+' -> checkRange(left + right)
                            '-' -> checkRange(left - right)
                            '*' -> checkRange(multiplyAndDivide(left, right, powersOfTen[8]))
                            '/' -> {
                                // The zero test is on the evaluated divisor, so an expression such
                                // as "1 / (2 - 2)" also fails here.
                                if (right == 0L) {
                                    throw EvaluationException(
                                        FormulaErrorKind.DIVISION_BY_ZERO,
                                        "Division by zero",
                                    )
                                }
                                checkRange(multiplyAndDivide(left, powersOfTen[8], right))
                            }
                            else -> error("unknown operator ${node.operator}")
                        }
                    }
                    is Node.RoundCall -> {
                        // Worked example for ROUND(1.25, 1): value is 125_000_000 and unit is
                        // 10^7, giving 12 units with remainder 5_000_000. Twice the remainder
                        // equals the unit, so units becomes 13 and the result is 1.3.
                        val value: Long = evalNode(node.argument, variables)
                        val unit: Long = powersOfTen[8 - node.decimalPlaces]
                        // Long division truncates toward zero and the remainder keeps the value's
                        // sign, so -1.25 gives -12 units with remainder -5_000_000.
                        var units: Long = value / unit
                        val remainder: Long = value % unit
                        // Adding the sign moves the result away from zero. ROUND sends halves away
                        // from zero (-1.25 becomes -1.3), ROUNDUP moves any nonzero remainder away
                        // from zero, and ROUNDDOWN, the else branch, keeps the truncation toward
                        // zero.
                        val sign: Long = if (value < 0L) -1L else 1L
                        when (node.function) {
                            FormulaFunction.ROUND -> if (abs(remainder) * 2L >= unit) units += sign
                            FormulaFunction.ROUNDUP -> if (remainder != 0L) units += sign
                            else -> Unit
                        }
                        // Rounding away from zero can push a value that was just inside the range
                        // past the bound, so the result is checked again.
                        checkRange(units * unit)
                    }
                    is Node.FloorCeilingCall -> {
                        val value: Long = evalNode(node.argument, variables)
                        val multiple: Long = node.multiple
                        // CEILING negates the value, floors it and negates back: -730_000_000
                        // floorDiv 50_000_000 is -15, so CEILING(7.3, 0.5) is 15 * 0.5 = 7.5.
                        val units: Long =
                            if (node.function == FormulaFunction.FLOOR) {
                                // floorDiv rounds toward negative infinity: FLOOR(7.3, 0.5) gives
                                // 14 multiples, that is 7.0, and FLOOR(-7.3, 0.5) gives -15, that
                                // is -7.5.
                                value.floorDiv(multiple)
                            } else {
                                -((-value).floorDiv(multiple))
                            }
                        checkRange(units * multiple)
                    }
                    is Node.FunctionCall -> {
                        // The arguments are already range-checked, so their minimum or maximum
                        // needs no further check. The list is never empty because parseCall always
                        // reads at least one argument.
                        val arguments: List<Long> = node.arguments.map { evalNode(it, variables) }
                        if (node.function == FormulaFunction.MIN) arguments.min() else arguments.max()
                    }
                }

            /**
             * Bounds every intermediate result symmetrically by maxValue. When a variable is out
             * of range, subject puts its name in the message, as in "COST is too large"; computed
             * values use the generic wording.
             */
            private fun checkRange(
                value: Long,
                subject: String = "A value",
            ): Long {
                if (value > maxValue || value < -maxValue) {
                    throw EvaluationException(FormulaErrorKind.OVERFLOW, "$subject is too large")
                }
                return value
            }

            /** Half-even round of `value * multiplier / divisor`; an arithmetic overflow becomes an evaluation error. */
            private fun multiplyAndDivide(
                value: Long,
                multiplier: Long,
                divisor: Long,
            ): Long =
                try {
                    // For '*' this computes left * right / 10^8 and for '/' it computes left *
                    // 10^8 / right. An ArithmeticException is mapped to OVERFLOW so that evaluate
                    // returns it as a FormulaValue.Error.
                    multiplyDivide(value, multiplier, divisor = divisor, rounding = FpRounding.HALF_EVEN)
                } catch (e: ArithmeticException) {
                    throw EvaluationException(FormulaErrorKind.OVERFLOW, "A value is too large")
                }

            /**
             * Splits the formula into tokens in a single left-to-right scan. Each token records
             * where it starts so parser errors can point into the text. Spaces and tabs only
             * separate tokens and produce none.
             */
            private fun tokenize(formula: String): List<Token> {
                val tokens = mutableListOf<Token>()
                var pos = 0
                while (pos < formula.length) {
                    when (val ch: Char = formula[pos]) {
                        ' ', '\t' -> pos++
                        in "+-*/()," -> {
                            tokens += Token(TokenType.OPERATOR, ch.toString(), pos)
                            pos++
                        }
                        in '0'..'9', '.' -> {
                            // A number is digits, optionally followed by '.' and more digits, so
                            // "5", "5." and ".5" are all accepted, while a lone "." is not.
                            val start = pos
                            while (pos < formula.length && formula[pos] in '0'..'9') {
                                pos++
                            }
                            val integerDigits = pos - start
                            var fractionDigits = 0
                            // Only one '.' is consumed, so "1.2.3" scans as "1.2" followed by a
                            // separate ".3", which the parser then rejects as unexpected.
                            if (pos < formula.length && formula[pos] == '.') {
                                pos++
                                while (pos < formula.length && formula[pos] in '0'..'9') {
                                    pos++
                                    fractionDigits++
                                }
                            }
                            if (integerDigits == 0 && fractionDigits == 0) {
                                throw SyntaxException(start, "Expected a number")
                            }
                            // Eight fractional digits fill the 10^8 scale, matching the 8 passed
                            // to parse in parsePrimary.
                            if (fractionDigits > 8) {
                                throw SyntaxException(
                                    start,
                                    "Numbers can have at most 8 decimal places",
                                )
                            }
                            tokens += Token(TokenType.NUMBER, formula.substring(start, pos), start)
                        }
                        in 'a'..'z', in 'A'..'Z' -> {
                            val start = pos
                            // A name runs up to the first character outside letters, digits and
                            // '_', so "a-b" is three tokens while "a_b" is one.
                            while (pos < formula.length &&
                                (formula[pos] in 'a'..'z' || formula[pos] in 'A'..'Z' || formula[pos] in '0'..'9' || formula[pos] == '_')
                            ) {
                                pos++
                            }
                            // Names are kept in their canonical uppercase form.
                            tokens += Token(TokenType.NAME, formula.substring(start, pos).uppercase(), start)
                        }
                        else -> throw SyntaxException(pos, "Unexpected '$ch'")
                    }
                }
                return tokens
            }
        }

        /** A syntax error at a position into the formula. */
        private class SyntaxException(
            val position: Int,
            message: String,
        ) : Exception(message)

        /** A division by zero or an out-of-range value, with the message its error carries. */
        private class EvaluationException(
            val kind: FormulaErrorKind,
            val detail: String,
        ) : Exception(detail)

        /** Recursive-descent parser over the tokens of a formula. */
        private class ExpressionParser(
            private val tokens: List<Token>,
            /** The formula's length, reported as an error position past the last token. */
            private val end: Int,
        ) {
            /**
             * Holds each referenced variable once. mutableSetOf keeps insertion order, which is
             * the order in which parsePrimary meets the names; function names are never added.
             */
            val names = mutableSetOf<String>()

            /** Cursor into [tokens]. */
            private var position = 0

            /** Every token must be consumed; leftovers are a syntax error. */
            fun expectEnd() {
                if (position < tokens.size) {
                    // Reports the first token left unconsumed, such as the ')' in "1)".
                    throw SyntaxException(tokens[position].position, "Unexpected '${tokens[position].text}'")
                }
            }

            /**
             * The lowest precedence level. '+' and '-' are combined left to right, so "8 - 2 - 1"
             * builds ((8 - 2) - 1) = 5.
             */
            fun parseExpression(): Node {
                var node: Node = parseTerm()
                while (peekOperator('+') || peekOperator('-')) {
                    val operator: Char = tokens[position++].text[0]
                    node = Node.BinaryOp(operator, node, parseTerm())
                }
                return node
            }

            /**
             * Each operand here comes from parseUnary, so '*' and '/' bind tighter than '+' and
             * '-': "1 + 2 * 3" is 1 + (2 * 3).
             */
            private fun parseTerm(): Node {
                var node: Node = parseUnary()
                while (peekOperator('*') || peekOperator('/')) {
                    val operator: Char = tokens[position++].text[0]
                    node = Node.BinaryOp(operator, node, parseUnary())
                }
                return node
            }

            /**
             * Unary signs bind tighter than '*', so "-2 * 3" is (-2) * 3. A leading '+' is dropped
             * without a node, and repeated signs nest, so "--5" is Negate(Negate(5)).
             */
            private fun parseUnary(): Node =
                when {
                    peekOperator('-') -> {
                        position++
                        Node.Negate(parseUnary())
                    }
                    peekOperator('+') -> {
                        position++
                        parseUnary()
                    }
                    else -> parsePrimary()
                }

            private fun parsePrimary(): Node {
                // Running out of tokens where an operand is needed, as in "1 +", reports the
                // formula's length as the position.
                val token: Token = tokens.getOrNull(position) ?: throw SyntaxException(end, "The formula ends too soon")
                position++
                return when (token.type) {
                    // value is null when parse cannot represent the literal. That is reported
                    // later as OVERFLOW during evaluation, or by numericArgument, not here.
                    TokenType.NUMBER -> Node.NumberLiteral(token.text, parse(token.text, 8))
                    TokenType.NAME -> {
                        // A function name is only a call when '(' follows it. "min" on its own is
                        // read as the variable MIN, and an unknown name followed by '(' fails in
                        // parseCall.
                        val function: FormulaFunction? = FormulaFunction.fromName(token.text)
                        if (peekOperator('(')) {
                            parseCall(token, function)
                        } else {
                            // The 32-character limit applies only to variable references; a longer
                            // name is still scanned as one NAME token.
                            if (token.text.length > 32) {
                                throw SyntaxException(
                                    token.position,
                                    "Names can be at most 32 characters",
                                )
                            }
                            names += token.text
                            Node.VariableRef(token.text)
                        }
                    }
                    TokenType.OPERATOR -> {
                        // Apart from the signs handled in parseUnary, '(' is the only operator
                        // that can start an operand, so "*2" fails here. Parentheses create no
                        // node.
                        if (token.text != "(") throw SyntaxException(token.position, "Unexpected '${token.text}'")
                        val node: Node = parseExpression()
                        if (!peekOperator(')')) {
                            // The error points at the token found instead of ')', or at the end of
                            // the formula when the tokens ran out.
                            throw SyntaxException(tokens.getOrNull(position)?.position ?: end, "Missing ')'")
                        }
                        position++
                        node
                    }
                }
            }

            private fun parseCall(
                token: Token,
                function: FormulaFunction?,
            ): Node {
                if (function == null) throw SyntaxException(token.position, "Unknown function ${token.text}")
                // Skips the '(' that parsePrimary only peeked at.
                position++
                val arguments = mutableListOf(parseExpression())
                // Arguments are comma-separated full expressions. "min()" fails because
                // parsePrimary meets ')' where an operand is needed.
                while (peekOperator(',')) {
                    position++
                    arguments += parseExpression()
                }
                if (!peekOperator(')')) {
                    throw SyntaxException(tokens.getOrNull(position)?.position ?: end, "Missing ')'")
                }
                position++
                return when (function) {
                    // MIN and MAX accept any number of arguments from one up, a single argument
                    // included.
                    FormulaFunction.MIN, FormulaFunction.MAX -> Node.FunctionCall(function, arguments)
                    FormulaFunction.ROUND, FormulaFunction.ROUNDUP, FormulaFunction.ROUNDDOWN -> {
                        val places: Long =
                            numericArgument(
                                token,
                                function,
                                arguments,
                                "a number of decimal places",
                            )
                        // places is scaled by 10^8, so it must be a whole number from 0 to 4: "2"
                        // is 200_000_000 and passes, while "2.5" and "5" fail. A minus sign would
                        // create a Negate node, which numericArgument already rejects.
                        if (places % powersOfTen[8] != 0L ||
                            places / powersOfTen[8] > 4L
                        ) {
                            throw SyntaxException(
                                token.position,
                                "${function.name} rounds to 0 to 4 decimal places",
                            )
                        }
                        // The first argument stays a tree and is evaluated later, while the number
                        // of places is fixed at parse time.
                        Node.RoundCall(function, arguments[0], (places / powersOfTen[8]).toInt())
                    }
                    FormulaFunction.FLOOR, FormulaFunction.CEILING -> {
                        val multiple: Long = numericArgument(token, function, arguments, "the multiple to round to")
                        // Rejecting a zero multiple here means the floorDiv calls in evalNode
                        // never divide by zero, so FLOOR(x, 0) is a syntax error.
                        if (multiple <= 0L) {
                            throw SyntaxException(
                                token.position,
                                "${function.name} needs a multiple greater than 0",
                            )
                        }
                        Node.FloorCeilingCall(function, arguments[0], multiple)
                    }
                }
            }

            /** The numeric literal given as the second argument, or a syntax error naming the expected one. */
            private fun numericArgument(
                token: Token,
                function: FormulaFunction,
                arguments: List<Node>,
                description: String,
            ): Long {
                // Exactly two arguments are required, and the second must be a number literal.
                // Parentheses around it are allowed because they create no node, but a variable,
                // an expression or a negated number fails with the usage message.
                val node: Node.NumberLiteral? = arguments.getOrNull(1) as? Node.NumberLiteral
                if (arguments.size != 2 || node == null) {
                    throw SyntaxException(
                        token.position,
                        "${function.name} takes a value and $description, e.g. ${function.example}",
                    )
                }
                // Unlike an operand literal, an unrepresentable or over-range second argument is a
                // syntax error, reported at the function name.
                if (node.value == null || node.value > maxValue) {
                    throw SyntaxException(token.position, "${node.text} is too large")
                }
                return node.value
            }

            /**
             * Returns false once the tokens run out, so the parsing loops stop there without an
             * index error.
             */
            private fun peekOperator(operator: Char): Boolean {
                val token: Token = tokens.getOrNull(position) ?: return false
                return token.type == TokenType.OPERATOR && token.text[0] == operator
            }
        }
    }
